/*
 * Thin static wrappers that pass a tag and message straight to android.util.Log at info, error
 * with a throwable, debug and verbose levels.
 */
package com.zennora.library.utils;

import android.util.Log;

public class DLog {
	final public static void logInfo(String tag, String msg) {
		Log.i(tag, msg);
	}

	final public static void logError(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	final public static void logDebug(String tag, String msg) {
		Log.d(tag, msg);
	}
	
	final public static void logVerbose(String tag, String msg) {
		Log.v(tag, msg);
	}
}
