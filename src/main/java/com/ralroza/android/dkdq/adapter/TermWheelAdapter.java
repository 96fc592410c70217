/*
 * Feeds term strings to a single-choice list and appends the unit 个月 to each item as it is read.
 */
package com.ralroza.android.dkdq.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 借款期限滚轮，期限以月为单位
 */
public class TermWheelAdapter extends ArrayAdapter<String> {

    public TermWheelAdapter(Context context, List<String> terms) {
        super(context, android.R.layout.simple_list_item_single_choice, terms);
    }

    @Override
    public String getItem(int position) {
        // The suffix is added on each read, so the backing list keeps bare numbers and "12" shows
        // as "12个月".
        return super.getItem(position) + "个月";
    }
}
