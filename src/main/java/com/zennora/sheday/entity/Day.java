/*
 * Value type for a calendar date with field-by-field equality, a chronological comparison and
 * zero-padded year-month-day text.
 */
package com.zennora.sheday.entity;

/**
 * A calendar day; month runs from 1 to 12.
 */
public class Day {

    public int year;
    public int month;
    public int day;

    public boolean isAfter(Day other) {
        // Compares year, then month, then day; e.g. 2020-03-01 is after 2020-02-28, and equal days
        // are not after each other.
        return year != other.year ? year > other.year : month != other.month ? month > other.month : day > other.day;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Day)) {
            return false;
        }
        Day other = (Day) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        // Valid dates hash to distinct values since month < 13 and day < 32; e.g. 2020-03-05 gives
        // (2020*13+3)*32+5 = 840421.
        return (year * 13 + month) * 32 + day;
    }

    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII; e.g. year 2020, month 3, day 5 prints 2020-03-05.
        return String.format(java.util.Locale.US, "%04d-%02d-%02d", year, month, day);
    }
}
