package com.ralroza.android.dkdq.util;

import android.app.Activity;

/**
 * The object a WebView page reaches as "android".
 */
public class JsBridge {

    private final Activity activity;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }
}
