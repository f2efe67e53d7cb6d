package com.zennora.sheday.lib.autoupdater;

import android.content.Context;

/**
 * What an update check asks and how often; made with its Builder.
 */
public final class UpdateOptions {

	private final String checkUrl;
	private final UpdatePeriod updatePeriod;
	private final boolean checkPackageName;
	private final boolean force;

	/**
	 * Values are copied, so changing the Builder later leaves built options as they are.
	 */
	private UpdateOptions(Builder builder) {
		checkUrl = builder.checkUrl;
		updatePeriod = builder.updatePeriod;
		checkPackageName = builder.checkPackageName;
		force = builder.force;
	}

	String getCheckUrl() {
		return checkUrl;
	}

	UpdatePeriod getUpdatePeriod() {
		return updatePeriod;
	}

	boolean isCheckPackageName() {
		return checkPackageName;
	}

	boolean isForce() {
		return force;
	}

	public static class Builder {

		/**
		 * Empty means the app's server "/update".
		 */
		private String checkUrl = "";
		/**
		 * A period of 0 runs every check.
		 */
		private UpdatePeriod updatePeriod = new UpdatePeriod(0);
		private boolean checkPackageName = true;
		private boolean force = false;

		public Builder(Context context) {
		}

		/**
		 * The address of the update document; an empty one is the app's server's "/update".
		 */
		public Builder checkUrl(String checkUrl) {
			this.checkUrl = checkUrl;
			return this;
		}

		/**
		 * JSON is the one format there is, so nothing is kept.
		 */
		public Builder updateFormat(UpdateFormat updateFormat) {
			return this;
		}

		public Builder updatePeriod(UpdatePeriod updatePeriod) {
			// Must not be null, since check reads its days.
			this.updatePeriod = updatePeriod;
			return this;
		}

		/**
		 * When true, the default, a document naming another package is not taken.
		 */
		public Builder checkPackageName(boolean checkPackageName) {
			this.checkPackageName = checkPackageName;
			return this;
		}

		/**
		 * When true, the check runs even within the update period.
		 */
		public Builder force(boolean force) {
			this.force = force;
			return this;
		}

		public UpdateOptions build() {
			return new UpdateOptions(this);
		}
	}
}
