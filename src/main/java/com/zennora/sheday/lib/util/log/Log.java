package com.zennora.sheday.lib.util.log;

import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static logger that writes to logcat and, depending on level, also appends the line to a
 * timestamped file.
 */
public class Log {

	/**
	 * log tag
	 */
	public static String tag = "Wifilocating";

	/**
	 * Whether logging is enabled
	 */
	protected static boolean enabled = true;

	/**
	 * Log Dir path
	 */
	protected static String logDir = "/mnt/sdcard/snowdream/android/log";

	/**
	 * Log Name
	 */
	protected static String logName = "snowdream";

	/**
	 * Log Ext
	 */
	protected static String logExtension = "log";

	/**
	 * currentLogFile
	 */
	protected static String currentLogFile = "";

	/**
	 * If the value is 0,not log it to text file. If the value is 1,only log the
	 * warning logs to text file. If the value is 2,only log the error logs to
	 * text file. If the value is 3,log all logs to text file.
	 */
	protected static int level = 0;

	private enum TYPE {
		INFO, DEBUG, VERBOSE, WARN, ERROR
	}

	/**
	 * format
	 * 
	 * @param type
	 * @param tag
	 * @param msg
	 * @param tr
	 * @return
	 */
	protected static String format(TYPE type, String tag, String msg,
			Throwable tr) {
		boolean flag = true;

		/**
		 * If the currentLogFile is empty,generate it automatically.
		 */
		if (TextUtils.isEmpty(currentLogFile)) {

			// The first logged message creates the file name from the current defaults, so the
			// file's timestamp is when logging began, not when startLogFile was called explicitly.
			startLogFile(logDir, logName, logExtension);
		}

		StackTraceElement[] traces = new Throwable().fillInStackTrace()
				.getStackTrace();
		// Index 2 skips this method and its public caller (for example logDebug), so the location
		// shown is the caller's caller; calling format from any other depth shifts the reported
		// location.
		StackTraceElement element = traces[2];

		// level 1 writes only WARN, 2 only ERROR, 3 everything; 0 and any other value write
		// nothing to the file.
		switch (level) {
		case 0:
			flag = false;
			break;
		case 1:
			if (type == TYPE.WARN) {
				flag = true;
			} else {
				flag = false;
			}
			break;
		case 2:
			if (type == TYPE.ERROR) {
				flag = true;
			} else {
				flag = false;
			}
			break;
		case 3:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}

		StringBuffer sb = new StringBuffer();
		sb.append(element.getClassName()).append(".")
				.append(element.getMethodName()).append("( ")
				.append(element.getFileName()).append(": ")
				.append(element.getLineNumber()).append(")").append(" : ")
				.append(msg);

		if (tr != null) {
			sb.append(System.getProperty("line.separator"));
			sb.append(android.util.Log.getStackTraceString(tr));
		}

		// The file line has the type and tag in front, while the returned string, which goes to
		// logcat, has neither.
		if (flag) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(type.name()).append("    ").append(tag)
					.append("    ").append(sb);

			Log2File.write(currentLogFile, buffer.toString());
		}

		return sb.toString();
	}

	/**
	 * Send a DEBUG log message
	 * 
	 * @param msg
	 */
	public static void logDebug(String msg) {
		if (enabled) {
			android.util.Log.d(tag, format(TYPE.DEBUG, tag, msg, null));
		}
	}

	/**
	 * Generates the current log file path and creates its directory.
	 * 
	 * @param dirPath
	 * @param logName
	 * @param extension
	 */
	public static void startLogFile(String dirPath, String logName,
			String extension) {
		// logDir
		if (!TextUtils.isEmpty(dirPath)) {
			Log.logDir = dirPath;
		}

		// Log.logName
		if (!TextUtils.isEmpty(logName)) {
			Log.logName = logName;
		}

		// Log.logExtension
		if (!TextUtils.isEmpty(extension)) {
			Log.logExtension = extension;
		}

		Date now = new Date();

		// The timestamp uses the device time zone, for example
		// "snowdream-2020-01-31-09-05-07.log"; the colon-free pattern keeps it usable as a file
		// name.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

		String date = format.format(now);

		StringBuffer sb = new StringBuffer();

		sb.append(logDir);
		// Adds the separator only when it is missing, so "dir" and "dir/" give the same path.
		if (!logDir.endsWith("/")) {
			sb.append("/");
		}
		sb.append(Log.logName).append("-").append(date).append(".")
				.append(Log.logExtension);

		Log.setCurrentLogFile(sb.toString());

	}

	/**
	 * Send a Exception log message
	 * 
	 * @param msg
	 */
	public static void logException(String msg, Throwable tr) {

		if (enabled) {
			android.util.Log.e(tag, format(TYPE.ERROR, tag, msg, tr), tr);
		}
	}

	/**
	 * Send a ERROR log message
	 * 
	 * @param msg
	 */
	public static void logError(String msg) {
		if (enabled) {
			android.util.Log.e(tag, format(TYPE.ERROR, tag, msg, null));
		}
	}

	/**
	 * setCurrentLogFile
	 * 
	 * @param path
	 */
	public static void setCurrentLogFile(String path) {
		currentLogFile = path;
		ensureDirectory(currentLogFile);
	}

	/**
	 * Send a INFO log message
	 * 
	 * @param msg
	 */
	public static void logInfo(String msg) {
		if (enabled) {
			android.util.Log.i(tag, format(TYPE.INFO, tag, msg, null));
		}
	}

	/**
	 * Send a WARN log message
	 * 
	 * @param msg
	 */
	public static void logWarn(String msg) {
		if (enabled) {
			android.util.Log.w(tag, format(TYPE.WARN, tag, msg, null));
		}
	}

	/**
	 * ensureDirectory
	 * 
	 * @param directory
	 */
	private static void ensureDirectory(String directory) {
		if (TextUtils.isEmpty(directory)) {
			android.util.Log.e("Error", "The path is not valid.");
		} else {
			File file = new File(directory);
			// Only the parent folder is created; the file itself is left to Log2File. An empty
			// path is only logged, not thrown.
			if (!file.getParentFile().exists()) {
				if (!file.getParentFile().mkdirs()) {
					android.util.Log.e("Error", "The Log Dir can not be created!");
				} else {
					android.util.Log.i("Success",
							"The Log Dir was successfully created! -"
									+ file.getParent());
				}
			}
		}
	}
}
