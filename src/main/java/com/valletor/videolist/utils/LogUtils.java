/*
 * Wraps info-level logging behind a constant debug switch; the one-argument form always uses the
 * tag "gm".
 */
package com.valletor.videolist.utils;

import android.util.Log;

public class LogUtils {
    // 开放debug开关
    private static final boolean debug = true;

    public static void i(String TAG, String msg) {
        if (debug) {
            Log.i(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (debug) {
            Log.i("gm", msg);
        }
    }

}
