package com.zennora.sheday.analyse;

import com.zennora.sheday.ui.newrecord.UserHelper;
import com.zennora.sheday.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The analysis of one month, stored as JSON: its period, fertile (ovulate), recorded and removed
 * days of month, and the period start and end marked in it.
 */
public class MonthData {

    private int year;
    private int month;
    private Date startDate;
    private Date endDate;
    /**
     * Day-of-month numbers, changed in place through the getters; duplicates are not prevented. To
     * take a day out use remove(Integer.valueOf(day)), since remove(int) removes by index.
     */
    private List<Integer> periodDays = new ArrayList<>();
    private List<Integer> ovulateDays = new ArrayList<>();
    private List<Integer> recordDays = new ArrayList<>();
    private List<Integer> removedDays = new ArrayList<>();

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public List<Integer> getPeriodDays() {
        return periodDays;
    }

    public List<Integer> getOvulateDays() {
        return ovulateDays;
    }

    public List<Integer> getRecordDays() {
        return recordDays;
    }

    public List<Integer> getRemovedDays() {
        return removedDays;
    }

    public boolean isSameMonth(int year, int month) {
        return this.year == year && this.month == month;
    }

    public boolean isInPeriodDays(int day) {
        return periodDays.contains(day);
    }

    public boolean isInOvulateDays(int day) {
        return ovulateDays.contains(day);
    }

    public boolean isInRecordDays(int day) {
        return recordDays.contains(day);
    }

    public boolean isInRemovedDays(int day) {
        return removedDays.contains(day);
    }

    /**
     * Empties the day lists and the marked dates.
     */
    public void reset() {
        // Year and month are kept; only the month's contents are cleared.
        startDate = null;
        endDate = null;
        periodDays.clear();
        ovulateDays.clear();
        recordDays.clear();
        removedDays.clear();
    }

    /**
     * True when the day lies between the marked start and end; without an end within a cycle of
     * the start, the period lasts the user's period length.
     */
    public boolean isDayPeriodAccordSection(int day) {
        // startDate must be set; it is read below with no null check.
        Date date = DateUtils.toDate(year, month, day);
        Date end = endDate;
        // The marked end is replaced when it is missing, before the start, or more than a cycle
        // length after the start.
        if (end == null || end.before(startDate) || DateUtils.daysBetween(end, startDate) > UserHelper.getCycle()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            // Minus one because the start day counts: with a bleeding length of 5 and a start on
            // the 1st, the end is the 5th.
            calendar.add(Calendar.DAY_OF_YEAR, UserHelper.getBleedingCycle() - 1);
            end = calendar.getTime();
        }
        // Both bounds are inclusive: the start day and the end day belong to the period.
        return DateUtils.daysBetween(date, startDate) >= 0 && DateUtils.daysBetween(end, date) >= 0;
    }
}
