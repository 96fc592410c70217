/*
 * Renders one scrolling text line per HomeDataBean, stacked in a FrameLayout. setData only stores
 * the list. start clears the old lines and builds a TextView with its own endlessly repeating
 * TranslateAnimation for each entry, sized from the parent view's width. So setParentView must be
 * called, and that parent laid out, before start.
 */
package com.ralroza.android.dkdq.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralroza.android.dkdq.bean.HomeDataBean;
import com.ralroza.android.dkdq.presenter.HomePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页弹幕：每个平台一条文字，从右向左循环飘过，分三行错开。
 */
public class XCDanmuView extends FrameLayout {
    private View parentView;
    private HomePresenter presenter;
    private List<HomeDataBean> data = new ArrayList<>();

    public XCDanmuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    public void setPresenter(HomePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Reports on the stored list, so it stays true until setData supplies a non-empty one.
     */
    public boolean isEmpty() {
        return data.isEmpty();
    }

    /**
     * Stores the list by reference without redrawing, so the new lines appear only on the next
     * start().
     */
    public void setData(List<HomeDataBean> list) {
        data = list;
    }

    public void start() {
        removeAllViews();
        // 弹幕从父布局右边缘外飘入
        int width = parentView.getWidth();
        int lineHeight = (int) (24 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < data.size(); i++) {
            TextView textView = new TextView(getContext());
            textView.setText(data.get(i).getPlatform_name() + "  " + data.get(i).getSuccess_number() + "人成功借款");
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Rows cycle through three lanes 24 dp apart, so entry 4 goes to lane 1 with a 24 dp
            // top margin.
            params.topMargin = (i % 3) * lineHeight;
            addView(textView, params);
            // Slides from one parent width right to one width left of its laid-out position over 8
            // s, so a 1080 px width runs from +1080 to -1080.
            TranslateAnimation animation = new TranslateAnimation(width, -width, 0, 0);
            animation.setDuration(8000);
            // Start offsets stagger the entries 1.5 s apart, so entry 3 first moves at 4.5 s.
            animation.setStartOffset(i * 1500);
            animation.setRepeatCount(Animation.INFINITE);
            textView.startAnimation(animation);
        }
    }
}
