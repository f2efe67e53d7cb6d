/*
 * Converts between Date, "yyyy-MM-dd" text, the Day fields and calendar parts, all in the device's
 * default time zone. Day arithmetic first cuts each date back to local midnight, so the time of
 * day never changes a result. Months are 1-based at every public method and shifted to Calendar's
 * 0-based MONTH inside.
 */
package com.zennora.sheday.utils;

import com.zennora.sheday.entity.Day;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as "yyyy-MM-dd" text and whole local days; months are 1-based.
 */
public class DateUtils {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, Sunday first; S and T each appear twice, so a
     * letter alone does not identify a day.
     */
    private static final String[] WEEKDAY_LETTERS = {"S", "M", "T", "W", "T", "F", "S"};

    /**
     * A new formatter on each call because SimpleDateFormat is not safe to share between threads;
     * Locale.US keeps the digits ASCII whatever the device locale.
     */
    private static SimpleDateFormat dayFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    public static String formatDate(Date date) {
        return date == null ? null : dayFormat().format(date);
    }

    /**
     * Null when the text is not a date.
     */
    public static Date parseDate(String text) {
        try {
            // Parsing is lenient by default, so a day 30 in month 2 rolls into month 3 instead of
            // giving null, and text that only starts with a date still parses. A null text reaches
            // the NullPointerException catch.
            return dayFormat().parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Local midnight of the given day.
     */
    public static Date toDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the hours, minutes, seconds and milliseconds; without it the current time
        // of day would stay in the result.
        calendar.clear();
        // Lenient fields roll over: month 13 becomes month 1 of the following year.
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }

    private static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The + 1 is there because toDate expects a 1-based month.
        return toDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Whole calendar days from b to a: positive when a is later.
     */
    public static long daysBetween(Date a, Date b) {
        // Divides by a double and rounds, not by integers, because a day across a daylight-saving
        // change lasts 23 or 25 hours. For example, 71 hours between two midnights gives 2.96,
        // which rounds to 3, where integer division would give 2.
        return Math.round((startOfDay(a).getTime() - startOfDay(b).getTime()) / (24 * 3600 * 1000.0));
    }

    public static boolean isSameDay(Date a, Date b) {
        // Both dates are compared as local midnights, so any two times on the same local day count
        // as equal.
        return daysBetween(a, b) == 0;
    }

    public static int getMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MONTH) + 1;
    }

    public static Date getLastDayOfPreviousMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startOfDay(date));
        // Going to day 1 and then back one day lands on the last day of the previous month,
        // whatever its length; the result is at midnight because it starts from startOfDay.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        return calendar.getTime();
    }

    /**
     * The "yyyy-MM" key of the month offset months from year/month.
     */
    public static String getMonthKeyOffset(int year, int month, int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Starting from day 1 means adding months never has to clamp the day; month 12 with offset
        // 1 gives the key of month 1 of the next year, and larger or negative offsets cross years
        // the same way.
        calendar.set(year, month - 1, 1);
        calendar.add(Calendar.MONTH, offset);
        return new SimpleDateFormat("yyyy-MM", Locale.US).format(calendar.getTime());
    }

    public static String getPreviousMonth(int year, int month) {
        return getMonthKeyOffset(year, month, -1);
    }

    public static String getNextMonth(int year, int month) {
        return getMonthKeyOffset(year, month, 1);
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static Date fromDay(Day day) {
        return toDate(day.year, day.month, day.day);
    }

    public static Day toDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Day day = new Day();
        day.year = calendar.get(Calendar.YEAR);
        day.month = calendar.get(Calendar.MONTH) + 1;
        day.day = calendar.get(Calendar.DAY_OF_MONTH);
        return day;
    }

    /**
     * dayOfWeek as Calendar.DAY_OF_WEEK: 1 is Sunday.
     */
    public static String getWeekdayLetter(int dayOfWeek) {
        // Values outside 1 to 7 throw ArrayIndexOutOfBoundsException.
        return WEEKDAY_LETTERS[dayOfWeek - 1];
    }
}
