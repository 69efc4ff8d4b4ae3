/*
 * Writes info lines to the Android log, all under one fixed tag.
 */
package com.dorrobex.tencentTRTC.Utils;

import android.util.Log;

/**
 * The module's log output.
 */
public class LogUtil {
    private static final String TAG = "TencentTRTC";

    public static void logi(String msg) {
        Log.i(TAG, msg);
    }
}
