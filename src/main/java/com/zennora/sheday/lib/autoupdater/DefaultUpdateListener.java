package com.zennora.sheday.lib.autoupdater;

import android.widget.Toast;

import com.zennora.sheday.R;

/**
 * Tells the user in a toast whether a new version is out.
 */
public class DefaultUpdateListener extends AbstractUpdateListener {

	@Override
	public void onUpdateFound(UpdateInfo info) {
		// The found version's name fills the update_found string. getContext is the context handed
		// to check.
		Toast.makeText(getContext(), getContext().getString(R.string.update_found, info.getVersionName()),
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onNoUpdateFound() {
		Toast.makeText(getContext(), R.string.update_none, Toast.LENGTH_SHORT).show();
	}
}
