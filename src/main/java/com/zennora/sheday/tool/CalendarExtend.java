package com.zennora.sheday.tool;

import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A calendar that answers month questions with 1-based months.
 */
public class CalendarExtend extends GregorianCalendar {

    private CalendarExtend(TimeZone zone, Locale locale) {
        super(zone, locale);
    }

    public static CalendarExtend getInstance(TimeZone zone, Locale locale) {
        return new CalendarExtend(zone, locale);
    }

    /**
     * Synchronized because each call clears and sets the shared fields before reading them.
     */
    public synchronized int getDaysInMonth(int year, int month) {
        // clear drops earlier fields and the time, so only the year, month and day set next count.
        clear();
        set(year, month - 1, 1);
        return getActualMaximum(DAY_OF_MONTH);
    }

    /**
     * The number of days of the week before the month's first day, Sunday first: 0..6.
     */
    public synchronized int getFirstWeekdayOfMonth(int year, int month) {
        clear();
        set(year, month - 1, 1);
        // Calendar's Sunday is 1, so a month starting on Wednesday (4) gives 3.
        return get(DAY_OF_WEEK) - SUNDAY;
    }
}
