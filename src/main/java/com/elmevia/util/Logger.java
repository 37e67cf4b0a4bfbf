package com.elmevia.util;

import android.util.Log;

import com.elmevia.AppConfig;

/**
 * Log wrapper; silent unless AppConfig.DEBUG, since the messages carry phone numbers and uids.
 */
public class Logger {
    private static final String TAG = "elmevia";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (AppConfig.DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (AppConfig.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
