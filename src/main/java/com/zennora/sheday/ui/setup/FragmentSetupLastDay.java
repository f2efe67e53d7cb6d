/*
 * Setup page where the user picks a date no later than today on year, month and day wheels, and
 * saves it through UserHelper as a yyyy-MM-dd string. The year wheel holds last year and this
 * year. The month and day wheels are rebuilt or re-bounded whenever the year or month changes, so
 * in the current year no month after today's can be chosen, and in the current month no day after
 * today's. Every wheel change also refreshes the weekday label. Next and the not-sure button both
 * save the selected date and move forward; Previous only moves back.
 */
package com.zennora.sheday.ui.setup;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;

import com.zennora.analytics.WkAnalyticsAgent;
import com.zennora.library.utils.DLog;
import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.tool.CalendarExtend;
import com.zennora.sheday.ui.newrecord.UserHelper;
import com.zennora.sheday.ui.setup.adapter.ListWheelAdapter;
import com.zennora.sheday.ui.setup.adapter.NumbericWheelTextAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FragmentSetupLastDay extends Fragment {
    private View rootView;
    private AbstractWheel yearWheel;
    private AbstractWheel monthWheel;
    private AbstractWheel dayWheel;
    /**
     * Today's year, 1-based month and day, captured once in setupViews. All upper bounds on the
     * wheels come from these values.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    private OnSetupChangeListener listener;
    private TextView weekdayText;
    /**
     * Used only for days-in-month lookups. It has a fixed zone and locale, while the rest of this
     * class uses Calendar.getInstance with the device defaults.
     */
    private CalendarExtend calendar = CalendarExtend.getInstance(TimeZone.getTimeZone("GMT+5"), Locale.CHINA);
    private NumbericWheelTextAdapter yearAdapter;
    private ListWheelAdapter monthAdapter;
    private NumbericWheelTextAdapter dayAdapter;

    private void setupViews() {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        currentYear = now.get(Calendar.YEAR);
        // 这里Calendar的Month从0开始计数，我们从1开始计数，所以加1
        currentMonth = now.get(Calendar.MONTH) + 1;
        currentDay = now.get(Calendar.DATE);

        weekdayText = (TextView) rootView.findViewById(R.id.weekday_text);

        yearWheel = (AbstractWheel) rootView.findViewById(R.id.year_wheel);
        // Two years only: item 0 is last year and item 1 is this year, so year = currentYear + item -
        // 1.
        yearAdapter = new NumbericWheelTextAdapter(getContext(), currentYear - 1, currentYear, "%04d");
        yearAdapter.setTextColor(Color.parseColor("#ffffff"));

        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCyclic(false);

        monthWheel = (AbstractWheel) rootView.findViewById(R.id.month_wheel);
        dayWheel = (AbstractWheel) rootView.findViewById(R.id.day_wheel);

        // Days start at 1 through today because the wheels open on the current year and month.
        dayAdapter = new NumbericWheelTextAdapter(getContext(), 1, currentDay, "%d");
        dayAdapter.setTextColor(Color.parseColor("#ffffff"));
        dayWheel.setViewAdapter(dayAdapter);
        dayWheel.setCyclic(false);

        String[] monthsStrs = getContext().getResources().getStringArray(R.array.months);
        ArrayList<String> months = new ArrayList<String>();
        // Only months up to the current one are added, so a future month can't be chosen in the
        // current year.
        for (int i = 0; i < currentMonth; i++) {
            months.add(monthsStrs[i]);
        }
        monthAdapter = new ListWheelAdapter(getContext(), months);
        monthAdapter.setTextColor(Color.parseColor("#ffffff"));
        monthWheel.setViewAdapter(monthAdapter);
        // Item 1 is the current year, so the wheels open on today. These calls run before any
        // change listener is added, so the initial positioning triggers no listener.
        yearWheel.setCurrentItem(1);
        monthWheel.setCurrentItem(currentMonth - 1);
        dayWheel.setCurrentItem(currentDay - 1);

        OnWheelChangedListener yearChangeListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                int year = currentYear + newValue - 1;

                // The position is captured before the adapter is replaced, so it can be kept if it
                // is still in range.
                int monthWheelPos = monthWheel.getCurrentItem();
                if (year == currentYear) {
                    String[] monthsStrs = getContext().getResources().getStringArray(R.array.months);
                    ArrayList<String> months = new ArrayList<String>();
                    for (int i = 0; i < currentMonth; i++) {
                        months.add(monthsStrs[i]);
                    }
                    monthAdapter = new ListWheelAdapter(getContext(), months);
                    monthAdapter.setTextColor(Color.parseColor("#ffffff"));
                    monthWheel.setViewAdapter(monthAdapter);
                    // Clamps to the last allowed month. Moving from December of last year (item
                    // 11) to this year, with currentMonth 3, selects item 2.
                    monthWheel.setCurrentItem(monthWheelPos < currentMonth ? monthWheelPos : currentMonth - 1);
                } else {
                    String[] monthsStrs = getContext().getResources().getStringArray(R.array.months);
                    ArrayList<String> months = new ArrayList<String>();
                    for (String string : monthsStrs) {
                        months.add(string);
                    }
                    monthAdapter = new ListWheelAdapter(getContext(), months);
                    monthAdapter.setTextColor(Color.parseColor("#ffffff"));
                    monthWheel.setViewAdapter(monthAdapter);
                    // All months are allowed for last year. The earlier position always fits,
                    // because the current-year list is a prefix of this one.
                    monthWheel.setCurrentItem(monthWheelPos < months.size() ? monthWheelPos : months.size() - 1);
                }

                {// 更新日
                    // Reads the month after the month wheel was reset above, so the day bounds
                    // match the month now shown.
                    int month = monthWheel.getCurrentItem() + 1;
                    dayAdapter.setMinValue(1);
                    if (year == currentYear && month == currentMonth) {
                        DLog.logDebug("kai", "setMaxValue:" + currentDay);
                        dayAdapter.setMaxValue(currentDay);
                        // Item indexes are 0-based, so an index equal to or past the allowed day
                        // count is out of range. With today as day 10 and the 25th selected (item
                        // 24), the wheel moves to item 9.
                        if (currentDay <= dayWheel.getCurrentItem()) {
                            dayWheel.setCurrentItem(currentDay - 1);
                        }
                    } else {
                        // The month is passed 1-based here. With the 31st selected (item 30) and a
                        // 28-day month, 28 <= 30 is true, so the wheel moves to item 27.
                        int days = calendar.getDaysInMonth(year, month);
                        dayAdapter.setMaxValue(days);
                        if (days <= dayWheel.getCurrentItem()) {
                            dayWheel.setCurrentItem(days - 1);
                        }
                    }
                }
                updateWeekday();
            }
        };
        yearWheel.addChangingListener(yearChangeListener);
        OnWheelChangedListener monthChangeListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // Uses the same year formula as the year listener: item 0 is last year and item 1
                // is this year.
                int year = yearWheel.getCurrentItem() + currentYear - 1;
                int month = newValue + 1;

                // Applies the same day bounding as the year listener, for the newly selected
                // month.
                dayAdapter.setMinValue(1);
                if (year == currentYear && month == currentMonth) {

                    dayAdapter.setMaxValue(currentDay);
                    if (currentDay <= dayWheel.getCurrentItem()) {
                        dayWheel.setCurrentItem(currentDay - 1);
                    }
                } else {

                    int days = calendar.getDaysInMonth(year, month);
                    dayAdapter.setMaxValue(days);
                    if (days <= dayWheel.getCurrentItem()) {
                        dayWheel.setCurrentItem(days - 1);
                    }
                }

                updateWeekday();
            }
        };
        monthWheel.addChangingListener(monthChangeListener);

        rootView.findViewById(R.id.setup_next_not_sure).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 分析-点击按钮的总次数
                WkAnalyticsAgent.onEvent("setup_notsure_lastday");
                SheDayApp.getInstance().trackEvent("setup_notsure_lastday");
                saveDate();
                if (listener != null) {
                    listener.onNext();
                }
            }
        });
        rootView.findViewById(R.id.btn_Next).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 分析-点击按钮的总次数
                WkAnalyticsAgent.onEvent("setup_next_lastday");
                SheDayApp.getInstance().trackEvent("setup_next_lastday");
                saveDate();
                if (listener != null) {
                    listener.onNext();
                }
            }
        });
        rootView.findViewById(R.id.btn_Previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPrevious();
                }
            }
        });

        dayWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                updateWeekday();
            }
        });
        // Fills the weekday label for the initial date, because no listener has fired yet.
        updateWeekday();
    }

    private void saveDate() {
        // Year comes from the device clock at save time, not from currentYear.
        int year = Calendar.getInstance().get(Calendar.YEAR) + yearWheel.getCurrentItem() - 1;
        // Wheel items are 0-based, while month and day are stored 1-based.
        int month = monthWheel.getCurrentItem() + 1;
        int day = dayWheel.getCurrentItem() + 1;
        DLog.logDebug("kai", year + "-" + (month < 10 ? ("0" + month) : month) + "-" + (day < 10 ? ("0" + day) : day));
        // Month and day are zero-padded to two digits, so month 3 and day 7 are written as 03 and
        // 07.
        UserHelper.setLastDay(year + "-" + (month < 10 ? ("0" + month) : month) + "-" + (day < 10 ? ("0" + day) : day));
    }

    private void updateWeekday() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR) + yearWheel.getCurrentItem() - 1;
        // Kept 0-based because Calendar.set takes months counted from 0.
        int month = monthWheel.getCurrentItem();
        int day = dayWheel.getCurrentItem() + 1;

        c.set(year, month, day);
        Log.d("kai", "year:" + year + " month:" + month + " day:" + day);

        String[] weekdays = getResources().getStringArray(R.array.weekdays);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the weekdays array is read with
        // Sunday at index 0.
        weekdayText.setText(weekdays[c.get(Calendar.DAY_OF_WEEK) - 1]);
    }

    /**
     * The listener may stay null; every button handler checks it before calling.
     */
    public void setListener(OnSetupChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.layout_setup_lastday, null);
        setupViews();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
