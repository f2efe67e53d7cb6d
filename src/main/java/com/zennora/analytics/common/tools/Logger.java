/*
 * Writes the analytics library's messages to the Android log under one fixed tag, at debug or
 * error level, with or without a throwable's stack trace.
 */
package com.zennora.analytics.common.tools;

import android.util.Log;

/**
 * The analytics library's log, under one tag.
 */
public class Logger {
    private static final String TAG = "WkAnalytics";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String format, Object... args) {
        // The message is built with String.format before logging, so a format that does not match
        // its arguments throws here instead of being logged.
        Log.d(TAG, String.format(format, args));
    }

    public static void debug(String msg, Throwable t) {
        Log.d(TAG, msg, t);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void printException(Throwable t) {
        Log.e(TAG, "exception", t);
    }
}
