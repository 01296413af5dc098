/*
 * Writes error-level log messages under one fixed tag.
 */
package com.ixrebex.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "Lesson";


    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
