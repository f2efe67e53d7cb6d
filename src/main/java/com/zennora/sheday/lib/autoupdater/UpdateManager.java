package com.zennora.sheday.lib.autoupdater;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zennora.sheday.lib.util.concurrent.AsyncTask;
import com.zennora.sheday.lib.util.log.Log;
import com.zennora.sheday.serverapi.ServerApi;

/**
 * Fetches the update document off the UI thread and hands it to a listener.
 */
public class UpdateManager {

	private static final String PREF_NAME = "autoupdater";
	private static final String KEY_LAST_CHECK_TIME = "last_check_time";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private final Context context;

	public UpdateManager(Context context) {
		// The application context, so the manager holds no activity. The listener gets the
		// caller's context instead.
		this.context = context.getApplicationContext();
	}

	/**
	 * Call on the UI thread. The time of a check that finds the app up to date is remembered;
	 * a check within the options' period after it is skipped, unless forced, and the listener
	 * hears that there is no update. A found update is not remembered, so the next check finds
	 * it again.
	 */
	public void check(Context context, UpdateOptions options, AbstractUpdateListener listener) {
		listener.setContext(context);
		// 0 when no up-to-date check has been remembered, so the first check runs.
		long lastCheckTime = prefs().getLong(KEY_LAST_CHECK_TIME, 0);
		if (!options.isForce()
				&& System.currentTimeMillis() - lastCheckTime < options.getUpdatePeriod().getDays() * DAY_MILLIS) {
			Log.logInfo("Update check skipped: up to date at " + lastCheckTime);
			// The listener hears this at once on the caller's thread, with no task started.
			listener.onNoUpdateFound();
			return;
		}
		new CheckTask(options, listener).execute();
	}

	static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.logException("The app's version code is unknown", e);
			// 0 makes every positive version code in a document read as an update.
			return 0;
		}
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private class CheckTask extends AsyncTask<Void, Integer, UpdateInfo> {

		private final UpdateOptions options;

		CheckTask(UpdateOptions options, AbstractUpdateListener listener) {
			super(listener);
			this.options = options;
		}

		/**
		 * The document, or null when it cannot be fetched or read, or names another package.
		 */
		@Override
		protected UpdateInfo doInBackground(Void... params) {
			String checkUrl = options.getCheckUrl();
			// A null or empty address falls back to the app's server path "/update".
			String document = TextUtils.isEmpty(checkUrl) ? ServerApi.request("/update", null)
					: ServerApi.requestUrl(checkUrl, null);
			UpdateInfo info = null;
			try {
				// Gson gives null for a null or empty document, which covers a failed request.
				info = new Gson().fromJson(document, UpdateInfo.class);
			} catch (JsonSyntaxException e) {
				Log.logException("The update document is not valid JSON", e);
			}
			if (info == null) {
				Log.logWarn("No update document");
				return null;
			}
			// A document without a packageName is refused too while the check is on.
			if (options.isCheckPackageName() && !context.getPackageName().equals(info.getPackageName())) {
				Log.logWarn("The update document is for " + info.getPackageName());
				return null;
			}
			// Only an up-to-date result is remembered. apply writes in the background, so this
			// thread does not wait on the disk.
			if (info.getVersionCode() <= getVersionCode(context)) {
				prefs().edit().putLong(KEY_LAST_CHECK_TIME, System.currentTimeMillis()).apply();
			}
			return info;
		}
	}
}
