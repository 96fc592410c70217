/*
 * A ProgressDialog that sets its message and shows itself during construction, so creating one
 * displays it at once and the caller only dismisses it.
 */
package com.ralroza.android.dkdq.myview;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        setMessage(message);
        show();
    }
}
