/*
 * Routes every debug line through one AppConfig flag before it reaches Log.d.
 */
package com.ralroza.android.dkdq.util;

import android.util.Log;

import com.ralroza.android.dkdq.base.AppConfig;

public class LogUtil {

    /** Logs only when AppConfig.DEBUG_ENABLED is set. */
    public static void debug(String tag, String msg) {
        if (AppConfig.DEBUG_ENABLED) {
            Log.d(tag, msg);
        }
    }
}
