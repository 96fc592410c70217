/*
 * Static app-wide values: a storage root under external storage, a debug flag, and a shared
 * counter.
 */
package com.ralroza.android.dkdq.base;

import android.os.Environment;

import com.ralroza.android.dkdq.R;

public final class AppConfig {
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getPath()+"/dk/";

    /**
     * Reading AppConfig before MyApplication.onCreate has stored the instance would fail here.
     */
    public static final Boolean DEBUG_ENABLED = MyApplication.getInstance().getResources().getBoolean(R.bool.log_key);

    /**
     * Mutable and shared by every caller; it starts at 0.
     */
    public static  int count=0;
}
