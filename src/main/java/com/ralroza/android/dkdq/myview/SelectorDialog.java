/*
 * Builds a vertical list of centred TextView rows on a white background inside a title-less
 * Dialog. Every method except the constructor and init dereferences dialog or itemLayout, so
 * calling any of them before init throws a NullPointerException. Each row's click handler shares
 * the one dialog instance for dismissal.
 */
package com.ralroza.android.dkdq.myview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 选择对话框：init() 之后逐条 addItem，create() 后 show()。
 * Text 行是灰色的说明文字，点击不关闭；Black 行点击后关闭对话框。
 */
public class SelectorDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout itemLayout;

    public enum ItemStyle {
        Text, Black
    }

    public interface ItemClickListener {
        void onItemClick(int pos);
    }

    public SelectorDialog(Context context) {
        this.context = context;
    }

    /**
     * Creates a new dialog and row container, so calling init again drops any rows added before.
     */
    public SelectorDialog init() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setBackgroundColor(Color.WHITE);
        return this;
    }

    public SelectorDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public SelectorDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public SelectorDialog addItem(String text, final ItemStyle style, final ItemClickListener listener) {
        // The index is the child count before adding, so rows are numbered 0, 1, 2 in insertion
        // order, and that number is what the listener receives.
        final int pos = itemLayout.getChildCount();
        TextView item = new TextView(context);
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        // Converts 14 dp to pixels with truncation, so at density 2.0 the padding is 28 px on
        // every side.
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setTextColor(style == ItemStyle.Text ? Color.GRAY : Color.BLACK);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be non-null. It runs before any dismiss, so it fires for Text
                // rows as well.
                listener.onItemClick(pos);
                if (style == ItemStyle.Black) {
                    dialog.dismiss();
                }
            }
        });
        itemLayout.addView(item);
        return this;
    }

    /**
     * Only attaches the row container as content and does not show the dialog.
     */
    public SelectorDialog create() {
        dialog.setContentView(itemLayout);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
