package com.zennora.sheday.lib.autoupdater;

/**
 * The update document, as the server's JSON gives it, e.g.
 * {"packageName":"com.zennora.sheday","versionCode":2,"versionName":"1.1"}.
 */
public class UpdateInfo {

	private String packageName;
	/**
	 * Compared with the installed app's code. A document without it reads as 0, which is never an
	 * update.
	 */
	private int versionCode;
	private String versionName;

	public String getPackageName() {
		return packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}
}
