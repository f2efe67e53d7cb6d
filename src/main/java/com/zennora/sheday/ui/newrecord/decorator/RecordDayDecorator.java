/*
 * A decorator for a week calendar library that styles one day view per call. Three month proxies
 * (previous, current and next) are kept, so a week crossing a month boundary still finds each
 * day's month. The constructor centres them on today's month; selectMonth and updateMonthWindow
 * later reload or move them. decorate looks up each day's month among the three; a day outside all
 * of them is drawn as neither a period day nor a recorded day.
 */
package com.zennora.sheday.ui.newrecord.decorator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zennora.sheday.R;
import com.zennora.sheday.proxy.PeriodMonthProxy;

import org.joda.time.DateTime;

import noman.weekcalendar.decorator.DayDecorator;

/**
 * Colours the week strip's days: period days, days with a record, today and the selected day. It
 * keeps the month analyses of the shown month and the months before and after it.
 */
public class RecordDayDecorator implements DayDecorator {

    private final Context context;
    private final int selectedDateColor;
    private final int todayDateColor;
    private final int textColor;
    /**
     * This size is in pixels: decorate applies it with COMPLEX_UNIT_PX.
     */
    private final float textSize;
    private PeriodMonthProxy previousMonth;
    private PeriodMonthProxy currentMonth;
    private PeriodMonthProxy nextMonth;

    /**
     * A colour of -1 takes the app's default for it.
     */
    public RecordDayDecorator(Context context, int selectedDateColor, int todayDateColor, int textColor, float textSize) {
        this.context = context;
        // -1 is the "use the default" marker. As an int, Color.WHITE is also -1, so passing white
        // yields the default colour here.
        this.selectedDateColor = selectedDateColor == -1 ? Color.BLACK : selectedDateColor;
        this.todayDateColor = todayDateColor == -1 ? context.getResources().getColor(R.color.primary) : todayDateColor;
        this.textColor = textColor == -1 ? Color.DKGRAY : textColor;
        this.textSize = textSize;
        DateTime now = new DateTime();
        // This fills all three proxies up front; decorate and selectMonth dereference each of them
        // on their first call.
        updateMonthWindow(now.getYear(), now.getMonthOfYear());
    }

    public PeriodMonthProxy getCurrentMonth() {
        return currentMonth;
    }

    public PeriodMonthProxy getNextMonth() {
        return nextMonth;
    }

    public PeriodMonthProxy getPreviousMonth() {
        return previousMonth;
    }

    /**
     * Reloads the month when it is one of the three kept; otherwise centres them on it.
     */
    public void selectMonth(int year, int month) {
        // A month already in the window is reloaded in place without moving the window. For
        // example, with March centred, selecting April reloads April and keeps March as the
        // centre.
        for (PeriodMonthProxy proxy : new PeriodMonthProxy[]{previousMonth, currentMonth, nextMonth}) {
            if (proxy.isMonth(year, month)) {
                proxy.update(year, month, true);
                return;
            }
        }
        updateMonthWindow(year, month);
    }

    /**
     * Centres the kept months on the given one; false when it already was the centre.
     */
    public boolean updateMonthWindow(int year, int month) {
        // On the constructor's first call currentMonth is still null, so all three months are
        // built.
        if (currentMonth != null && currentMonth.isMonth(year, month)) {
            return false;
        }
        // Stepping from the first of the month lets the library handle year edges: January of year
        // Y gives December of Y-1 as previous and February of Y as next.
        DateTime first = new DateTime(year, month, 1, 0, 0);
        previousMonth = PeriodMonthProxy.create(first.minusMonths(1).getYear(), first.minusMonths(1).getMonthOfYear());
        currentMonth = PeriodMonthProxy.create(year, month);
        nextMonth = PeriodMonthProxy.create(first.plusMonths(1).getYear(), first.plusMonths(1).getMonthOfYear());
        return true;
    }

    @Override
    public void decorate(View view, TextView dayTextView, DateTime dateTime, DateTime selectedDateTime) {
        int year = dateTime.getYear();
        int month = dateTime.getMonthOfYear();
        int day = dateTime.getDayOfMonth();
        boolean isPeriod = false;
        boolean isRecorded = false;
        // The three months in the window are consecutive, so at most one proxy matches the day's
        // month.
        for (PeriodMonthProxy proxy : new PeriodMonthProxy[]{previousMonth, currentMonth, nextMonth}) {
            if (proxy.isMonth(year, month)) {
                isPeriod = proxy.isPeriodDay(year, month, day);
                isRecorded = proxy.isManualDay(year, month, day);
            }
        }
        // Both checks compare local dates, so the time of day in either DateTime does not matter.
        // "Today" is read on every call.
        boolean isSelected = dateTime.toLocalDate().equals(selectedDateTime.toLocalDate());
        boolean isToday = dateTime.toLocalDate().equals(new DateTime().toLocalDate());

        dayTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        dayTextView.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
        // Period styling overrides the selected and today colours; only the bold typeface still
        // marks a selected period day.
        if (isPeriod) {
            view.setBackgroundResource(R.drawable.bg_edit_period);
            dayTextView.setTextColor(Color.WHITE);
        } else {
            // A recorded non-period day gets a grey circle, and 0 clears any background the view
            // had before.
            view.setBackgroundResource(isRecorded ? R.drawable.gray_circle : 0);
            dayTextView.setTextColor(isSelected ? selectedDateColor : isToday ? todayDateColor : textColor);
        }
    }
}
