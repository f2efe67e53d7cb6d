package com.zennora.library.utils;

public class DLog {
	final public static void logInfo(String tag, String msg) {
	}

	final public static void logError(String tag, String msg, Throwable tr) {
	}

	final public static void logDebug(String tag, String msg) {
	}
	
	final public static void logVerbose(String tag, String msg) {
	}
}
