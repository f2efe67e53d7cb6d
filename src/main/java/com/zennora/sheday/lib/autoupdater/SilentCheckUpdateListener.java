package com.zennora.sheday.lib.autoupdater;

import com.zennora.sheday.ShareContext;

/**
 * Shows nothing: a found update only raises ShareContext's new-version flag, which the main
 * screen turns into a badge.
 */
public class SilentCheckUpdateListener extends AbstractUpdateListener {

	@Override
	public void onUpdateFound(UpdateInfo info) {
		ShareContext.getInstance().setNewVersionFound(true);
	}

	/**
	 * Nothing to do. The new-version flag is only raised here, never cleared.
	 */
	@Override
	public void onNoUpdateFound() {
	}
}
