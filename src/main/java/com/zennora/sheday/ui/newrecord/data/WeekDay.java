/*
 * Pairs a date with its day of month as a string and a weekday label from
 * DateUtils.getWeekdayLetter. Both are computed once in the constructor from a Calendar in the
 * default time zone.
 */
package com.zennora.sheday.ui.newrecord.data;

import com.zennora.library.utils.DLog;
import com.zennora.sheday.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class WeekDay {

	private Date date;

	private String day;

	private String weekday;

	public WeekDay(Date date) {
		super();
		this.date = date;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// No zero padding: a date on the 5th gives "5".
		day = c.get(Calendar.DAY_OF_MONTH) + "";
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and this index is passed straight
		// to DateUtils.
		int weekdayIndex = c.get(Calendar.DAY_OF_WEEK);
		DLog.logDebug("hua", "week day:" + weekdayIndex + " " + DateUtils.getWeekdayLetter(weekdayIndex));
		weekday = DateUtils.getWeekdayLetter(weekdayIndex);
	}

	public Date getDate() {
		return date;
	}

	public String getDay() {
		return day;
	}

	public String getWeekday() {
		return weekday;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public void setWeekday(String weekday) {
		this.weekday = weekday;
	}
}
