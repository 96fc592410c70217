/*
 * Estimates a monthly repayment range for a chosen loan amount and term, and can post the amount's
 * bracket as a SummaryModel on the EventBus. Tapping the amount or term text sets mode and opens a
 * bottom popup holding a wheel over the matching array. Wheel changes store the index in
 * selectedIndex, and Sure writes the chosen entry into the text that mode points at. It then
 * recomputes the range at monthly rates 0.003 and 0.009. mode, selectedIndex and popupWindow are
 * shared by the click handler, the picker builders and the wheel listener, so Sure and Cancel only
 * work after showPickerWindow has created the popup.
 */
package com.ralroza.android.dkdq.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralroza.android.dkdq.R;
import com.ralroza.android.dkdq.adapter.AmountWheelAdapter;
import com.ralroza.android.dkdq.adapter.TermWheelAdapter;
import com.ralroza.android.dkdq.base.BaseFragment;
import com.ralroza.android.dkdq.event.SummaryModel;
import com.ralroza.android.dkdq.myview.Title;
import com.ralroza.android.dkdq.widget.WheelView;
import com.ralroza.android.dkdq.widget.OnWheelChangedListener;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;

public class CustomFragment extends BaseFragment  implements View.OnClickListener, ShareView, OnWheelChangedListener {
    private Title title;
    /**
     * Amounts are in units of ten thousand, since calcMonthlyPayment multiplies them by 10000. The
     * Open branch also compares them as strings.
     */
    private String[] amounts = new String[]{"0.1", "0.2", "0.5", "1", "2", "5","10"};
    /**
     * Terms are counts of monthly periods in the repayment formula.
     */
    private String[] terms = new String[]{"1", "2", "3", "4", "5", "6","7", "8", "9", "10","11", "12"};
    /**
     * Indexes amounts when mode is 0 and terms otherwise. It is reset to 0 whenever a picker
     * opens.
     */
    private int selectedIndex;
    private TextView tvMoney;
    private TextView tvTime;
    private TextView tvOpen;
    private TextView tvResult;
    private PopupWindow popupWindow;
    /**
     * 0 means the amount picker and 1 the term picker. It is set by the tap that opens the popup
     * and read by Sure.
     */
    private int mode = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom, container, false);
        title = (Title) view.findViewById(R.id.Title);
        title.setTitle("私人订制");
        title.hideBack();
        tvMoney = (TextView) view.findViewById(R.id.TvMoney);
        tvTime = (TextView) view.findViewById(R.id.TvTime);
        tvOpen = (TextView) view.findViewById(R.id.TvOpen);
        tvResult = (TextView) view.findViewById(R.id.TvResult);
        tvMoney.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        tvOpen.setOnClickListener(this);
        initData();
        return view;
    }

    private void initData() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showToast(String msg) {

    }

    @Override
    public void onClick(View v) {
        // One listener serves both the fragment's own views and the popup's Sure and Cancel
        // buttons.
        switch (v.getId()) {
            case R.id.TvSure:
                if (mode == 0) {
                    // If the wheel was never turned, index 0 applies, which is "0.1" for amounts
                    // and "1" for terms.
                    tvMoney.setText(amounts[selectedIndex]);
                } else {
                    tvTime.setText(terms[selectedIndex]);
                }
                // Both texts are parsed as numbers, so each must hold a number when Sure is
                // tapped. For example, an amount of 1 over a term of 12 gives 850 at 0.003 and 883
                // at 0.009.
                tvResult.setText(calcMonthlyPayment(tvMoney.getText().toString(), tvTime.getText().toString(), 0.003) + "～" +
                        calcMonthlyPayment(tvMoney.getText().toString(), tvTime.getText().toString(), 0.009)+"元/月");
                popupWindow.dismiss();
                break;
            case R.id.TvTime:
                mode = 1;
                showPickerWindow();
                break;
            case R.id.TvMoney:
                mode = 0;
                showPickerWindow();
                break;
            case R.id.TvOpen:
                SummaryModel summaryModel = new SummaryModel();
                summaryModel.setTypeId(0);
                summaryModel.setTypeName("类型不限");
                // "0.1" and "0.2" share the lowest bracket, while "0.5" and "1" each get their
                // own. Every other text, including 2, 5 and 10, falls into the top bracket.
                if (tvMoney.getText().equals("0.1") || tvMoney.getText().equals("0.2")) {
                    summaryModel.setAmount("2000以下");
                } else if (tvMoney.getText().equals("0.5")) {
                    summaryModel.setAmount("2000-5000");
                } else if (tvMoney.getText().equals("1")) {
                    summaryModel.setAmount("5000-10000");
                } else {
                    summaryModel.setAmount("一万以上");
                }

                EventBus.getDefault().post(summaryModel);
                break;
            case R.id.TvCancel:
                popupWindow.dismiss();
                break;
        }
    }

    //借款金额每月利息：月息3‰~月息9‰
    private int calcMonthlyPayment(String money, String time, double monthlyRate) {
        // Example: money "1" becomes 10000.0, and time "12" becomes 12 periods.
        Float amount = Float.valueOf(money) * 10000;
        int term = Integer.valueOf(time);
        // This is the equal-instalment annuity formula. At rate 0.003, 1.003^12 ≈ 1.0366, so 10000
        // × 0.003 × 1.0366 / 0.0366 ≈ 849.7.
        double result = (amount * monthlyRate * Math.pow(1 + monthlyRate, term)) / (Math.pow(1 + monthlyRate, term) - 1);
        // Math.round returns a long, which is narrowed to int, so 849.7 becomes 850.
        return (int) Math.round(result);
    }

    private void showPickerWindow() {
        // Each call inflates a fresh view and popup and replaces the field, so Sure and Cancel
        // dismiss the latest one.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.popview_money, null);
        popupWindow = new PopupWindow();
        popupWindow.setContentView(view);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setOutsideTouchable(true);
        // Together with outside-touchable and a non-null background drawable, this lets a tap
        // outside the popup dismiss it.
        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.showAtLocation(title.getRootView(), Gravity.BOTTOM, 0, 0);
        // The dismiss listener restores full opacity, so every way of closing the popup undims the
        // screen.
        setWindowAlpha(0.3f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // 在dismiss中恢复透明度
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
        // The index is reset here because the wheel listener only reports changes, so Sure without
        // scrolling must mean the first entry.
        selectedIndex = 0;
        if (mode == 0) {
            bindAmountPicker(view);
        } else {
            bindTermPicker(view);
        }

    }
    /**
     * Reuses the amount popup layout, including the WvMoney wheel, for the term array.
     */
    private void bindTermPicker(View parent) {
        TextView cancel = (TextView) parent.findViewById(R.id.TvCancel);
        TextView sure = (TextView) parent.findViewById(R.id.TvSure);
        TextView title = (TextView) parent.findViewById(R.id.TvTitle);
        title.setText("选择借款期限");
        WheelView wv_money = (WheelView) parent.findViewById(R.id.WvMoney);
        wv_money.setViewAdapter(new TermWheelAdapter(getContext(), Arrays.asList(terms)));
        // The fragment's onChanged records the new index into terms.
        wv_money.addChangingListener(this);
        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);

    }

    /**
     * Changes the host activity's window attributes, so the fragment must be attached when this
     * runs.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Fills the shared wheel with the amount array, and routes Cancel and Sure to this fragment's
     * onClick.
     */
    private void bindAmountPicker(View parent) {
        TextView cancel = (TextView) parent.findViewById(R.id.TvCancel);
        TextView sure = (TextView) parent.findViewById(R.id.TvSure);
        TextView title = (TextView) parent.findViewById(R.id.TvTitle);
        title.setText("选择借款额度");
        WheelView wv_money = (WheelView) parent.findViewById(R.id.WvMoney);
        wv_money.setViewAdapter(new AmountWheelAdapter(getContext(), Arrays.asList(amounts)));
        wv_money.addChangingListener(this);
        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // newValue is the wheel position, which is used directly as an array index.
        selectedIndex = newValue;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
