package com.zennora.sheday.lib.util.log;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends Log's lines to its file.
 */
public class Log2File {

	/**
	 * Appends one line to the file, creating it when missing; a failure goes to logcat only, so
	 * logging never throws. Synchronized, so lines from several threads do not mix.
	 * 
	 * @param filePath
	 * @param line
	 */
	public static synchronized void write(String filePath, String line) {
		try {
			// true appends to the file rather than overwriting it.
			FileWriter writer = new FileWriter(filePath, true);
			writer.write(line);
			// The platform's line separator ends each line.
			writer.write(System.getProperty("line.separator"));
			writer.close();
		} catch (IOException e) {
			android.util.Log.e("Log2File", "The log line can not be written to " + filePath, e);
		}
	}
}
