package com.zennora.sheday.lib.autoupdater;

/**
 * The format of the update document.
 */
public enum UpdateFormat {
	/**
	 * The only format. The Builder's updateFormat keeps nothing either way.
	 */
	JSON
}
