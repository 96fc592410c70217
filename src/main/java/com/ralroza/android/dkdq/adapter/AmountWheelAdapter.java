/*
 * Feeds amount strings to a single-choice list and appends the unit 万 to each item as it is read.
 */
package com.ralroza.android.dkdq.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 借款额度滚轮，金额以万元为单位
 */
public class AmountWheelAdapter extends ArrayAdapter<String> {

    public AmountWheelAdapter(Context context, List<String> amounts) {
        super(context, android.R.layout.simple_list_item_single_choice, amounts);
    }

    @Override
    public String getItem(int position) {
        // The suffix is added on each read, so the backing list keeps bare numbers and the default
        // row view shows "5" as "5万".
        return super.getItem(position) + "万";
    }
}
