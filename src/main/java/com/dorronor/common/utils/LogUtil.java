package com.dorronor.common.utils;

import android.util.Log;

/**
 * Debug log lines under one tag.
 */
public class LogUtil {

    private static final String TAG = "waimai";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
