package com.zennora.sheday.lib.autoupdater;

/**
 * The days that must pass after a check before the next one runs; 0 checks each time.
 */
public class UpdatePeriod {

	/**
	 * Multiplied by a day's milliseconds as a long, so large values do not overflow.
	 */
	private final int days;

	public UpdatePeriod(int days) {
		this.days = days;
	}

	int getDays() {
		return days;
	}
}
