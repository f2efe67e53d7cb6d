/*
 * Date picker for the last period day, built from three wheels: year (last year or this year),
 * month and day. The earliest day offered is 1 January of last year and the latest is today. The
 * wheels depend on one another: the year listener rebuilds the month list, and the year and month
 * listeners both resize the day range, clamping the day so it never passes the month's length or
 * today. On confirm, the wheel indexes become a zero-padded year-month-day string saved through
 * UserHelper.
 */
package com.zennora.sheday.ui.setup;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;

import com.zennora.library.utils.DLog;
import com.zennora.sheday.R;
import com.zennora.sheday.tool.CalendarExtend;
import com.zennora.sheday.ui.newrecord.UserHelper;
import com.zennora.sheday.ui.setup.adapter.ListWheelAdapter;
import com.zennora.sheday.ui.setup.adapter.NumbericWheelTextAdapter;
import com.zennora.sheday.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 设置上次日期
 *
 */
public class DialogSetupLastDay extends AppCompatDialog implements View.OnClickListener{
    /**
     * Date picker limited to last year and this year up to today; the year wheel has two items,
     * index 0 for the previous year and 1 for the current one. The stored day is the starting
     * selection.
     */
    private AbstractWheel yearWheel;
    private AbstractWheel monthWheel;
    private AbstractWheel dayWheel;


    private ListWheelAdapter monthAdapter;
    private NumbericWheelTextAdapter yearAdapter;
    private NumbericWheelTextAdapter dayAdapter;

    /**
     * Today's date, read once in onCreate; currentMonth is 1-based. Every index conversion and
     * upper bound is relative to these values.
     */
    private int currentYear, currentMonth, currentDay;

    /**
     * Used only for month lengths through getDaysInMonth; today's date comes from the default
     * Calendar instead.
     */
    private CalendarExtend calendar = CalendarExtend.getInstance(
            TimeZone.getTimeZone("GMT+5"), Locale.CHINA);

    public DialogSetupLastDay(Context context) {
        super(context);
    }


    public DialogSetupLastDay(Context context, int themeResId) {
        super(context, themeResId);
    }


    private void saveSelectedDate(){
        // Year index 0 is currentYear - 1 and index 1 is currentYear; the month and day wheels are
        // zero-based.
        int year = currentYear + yearWheel.getCurrentItem() - 1;
        int month = monthWheel.getCurrentItem() + 1;
        int day = dayWheel.getCurrentItem() + 1;

        // Month and day are padded to two digits, e.g. year index 1, month index 2 and day index 4
        // give currentYear-03-05.
        DLog.logDebug("setup",""+year + "-"
                + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day));

        UserHelper.setLastDay(year + "-"
                + (month < 10 ? "0" + month : month) + "-"
                + (day < 10 ? "0" + day : day));
    }

    @Override
    public void create() {
        super.create();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btn_confirm:
                saveSelectedDate();
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_wheel_lastday);

        String lastDayStr = UserHelper.getLastDay();
        Date lastDay = null;
        // With no stored date, today is the starting selection.
        if(TextUtils.isEmpty(lastDayStr)){
            lastDay = new Date();
        }else{
            // If parsing yields null, the null check below leaves the selection at the current
            // time.
            lastDay = DateUtils.parseDate(lastDayStr);
        }
        Calendar c = Calendar.getInstance();

        // Today is the upper bound.
        currentYear = c.get(Calendar.YEAR);
        currentMonth = c.get(Calendar.MONTH)+1;
        currentDay = c.get(Calendar.DAY_OF_MONTH);

        // The stored day is the starting selection; one outside the offered range starts at today.
        Calendar selected = Calendar.getInstance();
        if (lastDay != null) {
            selected.setTime(lastDay);
        }
        // A day after now or before last year cannot be shown on the wheels, so the selection
        // falls back to today.
        if (selected.after(c) || selected.get(Calendar.YEAR) < currentYear - 1) {
            selected = c;
        }
        int selectedYear = selected.get(Calendar.YEAR);
        int selectedMonth = selected.get(Calendar.MONTH) + 1;
        int selectedDay = selected.get(Calendar.DAY_OF_MONTH);

        yearWheel = (AbstractWheel) findViewById(R.id.year);
        yearAdapter = new NumbericWheelTextAdapter(getContext(), currentYear - 1, currentYear, "%04d");
        yearAdapter.setTextColor(Color.parseColor("#adaeb0"));
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCyclic(false);

        monthWheel = (AbstractWheel) findViewById(R.id.month);

        dayWheel = (AbstractWheel) findViewById(R.id.day);
        // The day range ends at today in the current month; otherwise it ends at the month's
        // length from CalendarExtend.
        dayAdapter = new NumbericWheelTextAdapter(getContext(), 1,
                selectedYear == currentYear && selectedMonth == currentMonth
                        ? currentDay : calendar.getDaysInMonth(selectedYear, selectedMonth), "%d");
        dayAdapter.setTextColor(Color.parseColor("#adaeb0"));
        dayWheel.setViewAdapter(dayAdapter);
        dayWheel.setCyclic(false);

        final String[] months = getContext().getResources().getStringArray(R.array.month_array);
        ArrayList<String> monthList = new ArrayList<>();
        // In the current year only months up to today's are listed, e.g. 5 entries when
        // currentMonth is 5; last year lists the whole array.
        for (int i = 0; i < (selectedYear == currentYear ? currentMonth : months.length); i++) {
            monthList.add(months[i]);
        }

        monthAdapter = new ListWheelAdapter(getContext(), monthList);
        monthAdapter.setTextColor(Color.parseColor("#adaeb0"));
        monthWheel.setViewAdapter(monthAdapter);

        // A selected year equal to currentYear gives index 1, and last year gives 0. The positions
        // are set after every adapter exists and before the listeners are added, so they do not
        // trigger the rebuild logic.
        yearWheel.setCurrentItem(selectedYear - currentYear + 1);
        monthWheel.setCurrentItem(selectedMonth - 1);
        dayWheel.setCurrentItem(selectedDay - 1);

        yearWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // Same index-to-year mapping as saveSelectedDate.
                int year = currentYear + newValue - 1;
                // The old month index is kept so it can carry over to the rebuilt list.
                int month = monthWheel.getCurrentItem();
                if (year == currentYear) {
                    String[] months = getContext().getResources().getStringArray(R.array.month_array);
                    ArrayList<String> monthList1 = new ArrayList<>();
                    for (int i = 0; i < currentMonth; i++) {
                        monthList1.add(months[i]);
                    }

                    monthAdapter = new ListWheelAdapter(getContext(), monthList1);
                    monthAdapter.setTextColor(Color.parseColor("#adaeb0"));
                    monthWheel.setViewAdapter(monthAdapter);
                    // Switching to this year clamps the month to today's, e.g. index 11 with
                    // currentMonth 5 becomes index 4.
                    monthWheel.setCurrentItem(month < currentMonth ? month : currentMonth - 1);
                } else {
                    String[] months = getContext().getResources().getStringArray(R.array.month_array);
                    ArrayList<String> monthList1 = new ArrayList<>();
                    for (String m : months) {
                        monthList1.add(m);
                    }

                    monthAdapter = new ListWheelAdapter(getContext(), monthList1);
                    monthAdapter.setTextColor(Color.parseColor("#adaeb0"));
                    monthWheel.setViewAdapter(monthAdapter);
                    // The full list keeps the old index whenever it is inside the array.
                    monthWheel.setCurrentItem(month < monthList1.size() ? month : monthList1.size() - 1);
                }
                // Reread after the adapter swap and clamping, since the month may have changed,
                // and turned 1-based.
                month = monthWheel.getCurrentItem() + 1;
                dayAdapter.setMinValue(1);
                if (year == currentYear && month == currentMonth) {
                    DLog.logDebug("setup", "setMaxValue:" + currentDay);
                    dayAdapter.setMaxValue(currentDay);
                    // The day index is day minus 1, so an index of at least the bound means a day
                    // past it. For example, index 30 (day 31) with a bound of 30 moves to index
                    // 29.
                    if (currentDay <= dayWheel.getCurrentItem()) {
                        dayWheel.setCurrentItem(currentDay-1);
                    }
                } else {
                    int day = calendar.getDaysInMonth(year, month);
                    dayAdapter.setMaxValue(day);
                    if (day <= dayWheel.getCurrentItem()) {
                        dayWheel.setCurrentItem(day-1);
                    }
                }
            }
        });

        // A month change only resizes the day range; the month list stays as built for the
        // selected year.
        monthWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                int year = yearWheel.getCurrentItem() + currentYear - 1;
                int month = newValue + 1;
                dayAdapter.setMinValue(1);
                if (year == currentYear && month == currentMonth) {
                    dayAdapter.setMaxValue(currentDay);
                    if (currentDay <= dayWheel.getCurrentItem()) {
                        dayWheel.setCurrentItem(currentDay-1);
                    }
                } else {
                    int day = calendar.getDaysInMonth(year, month);
                    dayAdapter.setMaxValue(day);
                    if (day <= dayWheel.getCurrentItem()) {
                        dayWheel.setCurrentItem(day-1);
                    }
                }
            }
        });

        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
