package com.zennora.sheday.lib.autoupdater;

import android.content.Context;

import com.zennora.sheday.lib.util.concurrent.TaskListener;

/**
 * Hears the result of an update check on the UI thread: a document with a higher version code
 * than the app's is an update, any other is not. A check that fails hears neither.
 */
public abstract class AbstractUpdateListener extends TaskListener<Integer, UpdateInfo> {

	private Context context;

	/**
	 * Set by UpdateManager.check before a task starts, so onResult and both callbacks see the
	 * caller's context.
	 */
	void setContext(Context context) {
		this.context = context;
	}

	protected Context getContext() {
		return context;
	}

	@Override
	public void onResult(UpdateInfo info) {
		// Equal or lower codes count as no update. An app whose own code is unknown reads as 0, so
		// any positive code is then an update.
		if (info.getVersionCode() > UpdateManager.getVersionCode(context)) {
			onUpdateFound(info);
		} else {
			onNoUpdateFound();
		}
	}

	public abstract void onUpdateFound(UpdateInfo info);

	public abstract void onNoUpdateFound();
}
