/*
 * Drives a fixed 6×7 grid of days for marking period days on and off in one month. Either public
 * entry point works out the target month from an offset, and updateMonth fills the 42 cells with
 * the tail of the previous month, the month itself and the start of the next. Taps go through
 * onDayClick, which moves a Day between the caller-supplied removedDays and addedDays lists and
 * redraws. getView paints each cell from analyseProxy's recorded period data and those two lists,
 * and getPeriodDays merges the same three sources into a result. setRemovedDays and setAddedDays
 * must be called before any drawing, tap or getPeriodDays, since all three read both lists without
 * a null check.
 */
package com.zennora.sheday.ui.newrecord;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zennora.analytics.WkAnalyticsAgent;
import com.zennora.library.utils.DLog;
import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.analyse.AnalyseProxy;
import com.zennora.sheday.entity.Day;
import com.zennora.sheday.tool.CalendarExtend;
import com.zennora.sheday.utils.DateUtils;
import com.zennora.sheday.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class EditPeriodCalendarAdapter extends BaseAdapter {
    private final String tag = EditPeriodCalendarAdapter.class.getSimpleName();

    private final int textColor=Color.parseColor("#394455");
    private final int disabledTextColor = Color.parseColor("#FFBBBBBB");
    private int monthDayCount = 0;
    private int leadingDayCount = 0;
    private int prevMonthDayCount = 0;
    /**
     * Fixed at 42 cells; fillDays overwrites every slot, so no entry stays null once a month is
     * loaded.
     */
    private Day[] days= new Day[42];
    private Context context;
    private Day today;
    private int highlightColor = Color.parseColor("#FFA6D3");
    private Day selectedDay;
    private CalendarExtend calendar;

    private List<Day> removedDays;
    private List<Day> addedDays;
    private AnalyseProxy analyseProxy;
    private Day monthStart;

    /**
     * Today comes from the device's default Calendar with a 1-based month, while grid layout uses
     * the CalendarExtend built here with its own fixed time zone and locale.
     */
    private EditPeriodCalendarAdapter(Context context){
        this.context = context;
        calendar = CalendarExtend.getInstance(TimeZone.getTimeZone("GMT+5"), Locale.CHINA);
        analyseProxy = new AnalyseProxy();

        Date d = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(d);

        today = new Day();
        today.year = c.get(Calendar.YEAR);
        today.month = c.get(Calendar.MONTH) +1;
        today.day = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Turns a month offset into a 1-based year and month. For example, month 11 with offset 1
     * gives 12, which divides by 12 and so yields December of the same year. Month 12 with offset
     * 1 gives January of the next year. Month 3 with offset -5 gives -2, which goes to the else
     * branch: year - 1 + 0 and month -2 + 12 = 10, that is October of the previous year.
     */
    public  EditPeriodCalendarAdapter(Context context,int monthOffset,int nowYear,int nowMonth){
        this(context);
        int currentYear = 0;
        int currentMonty = 0;
        if(nowMonth + monthOffset > 0) {
            if ((nowMonth + monthOffset) % 12 == 0) {
                currentYear = (nowMonth + monthOffset) / 12 + nowYear - 1;
                currentMonty = 12;
            } else {
                currentYear = (nowMonth + monthOffset) / 12 + nowYear;
                currentMonty = (nowMonth + monthOffset) % 12;
            }
        }else{
            currentYear = (nowYear-1)  + (nowMonth + monthOffset)/12;
            currentMonty = (nowMonth+monthOffset)%12 +12;
        }
        if(monthStart == null) {
            monthStart = new Day();
        }
        monthStart.year = currentYear;
        monthStart.month = currentMonty;
        monthStart.day = 1;
        updateMonth(currentYear, currentMonty);
    }

    public AnalyseProxy getAnalyseProxy() {
        return analyseProxy;
    }

    public Day getDay(int dayIndex){
        return days[dayIndex];
    }

    /**
     * Cells below leadingDayCount take the last days of the previous month. For example, with 30
     * days in the previous month and 3 leading cells, they hold 28, 29 and 30. The next
     * monthDayCount cells count 1 upward, and the rest count on from 1 in the following month.
     * Year and month wrap at January and December.
     */
    private void fillDays(int year, int month) {

        int normalDayIdx = 1; // nextMonth

        for (int i = 0; i < days.length; i++) {
            Day d = new Day();
            d.year = year;
            if (i < leadingDayCount) {
                d.day = prevMonthDayCount - leadingDayCount + 1 + i;
                if (month <= 1) {
                    d.year = year - 1;
                    d.month = 12;
                } else {
                    d.month = month - 1;
                }
            } else if (i < (monthDayCount + leadingDayCount)) {
                d.day = i - leadingDayCount + 1;
                d.month = month;
            } else {
                d.day = normalDayIdx;
                if (month == 12) {
                    d.year = year + 1;
                    d.month = 1;
                } else {
                    d.month = month + 1;
                }
                normalDayIdx++;
            }
            days[i] = d;
        }
    }

    /**
     * Loads period data for a month into analyseProxy. onDayClick only treats a day as recorded
     * once the proxy reports ready.
     */
    public void loadMonth(int year ,int month){
        analyseProxy.initProxy(year, month);
    }

    /**
     * Uses the same month arithmetic as the public constructor, but mutates the existing
     * monthStart object, so a reference taken earlier from getMonthStart sees the new month.
     */
    public void setMonthOffset(int offset,int year,int month){
        int currentYear = 0;
        int currentMonty = 0;
        if((month + offset) > 0){
            if((month+offset) % 12 == 0){
                currentYear = (month+offset)/12 + year - 1;
                currentMonty = 12;
            }else{
                currentYear = (month+offset)/12 + year;
                currentMonty = (month+offset)%12;
            }
        }else{
            currentYear = (year-1)  + (month+offset)/12;
            currentMonty = (month+offset)%12 +12;
        }
        if(monthStart == null) {
            monthStart = new Day();
        }
        monthStart.year = currentYear;
        monthStart.month = currentMonty;
        monthStart.day = 1;
        updateMonth(currentYear, currentMonty);
    }

    /**
     * Membership tests rely on Day.equals, because the tapped Day is a new grid object each month.
     * A day marked removed is restored into addedDays. A recorded day is marked removed and
     * dropped from addedDays. An added day is unmarked. Any other day is added. While the proxy is
     * not ready, recorded days fall through to the last two branches.
     */
    public void onDayClick(Day day){
        DLog.logDebug(tag, "onClick:"+ day.toString());

        if (removedDays.contains(day)) {
            //取消删除标记
            removedDays.remove(day);
            WkAnalyticsAgent.onEvent("record_editperiod_cancel");
            SheDayApp.getInstance().trackEvent("record_editperiod_cancel");
            addedDays.add(day);
        }
        else if (analyseProxy.isReady() && analyseProxy.isPeriodDay(day.year, day.month, day.day)) {
            //标记删除
            removedDays.add(day);
            WkAnalyticsAgent.onEvent("record_editperiod_cancel");
            SheDayApp.getInstance().trackEvent("record_editperiod_cancel");
            addedDays.remove(day);
        }
        else if (addedDays.contains(day)) {
            WkAnalyticsAgent.onEvent("record_editperiod_add");
            SheDayApp.getInstance().trackEvent("record_editperiod_add");
            //删除标记新增
            addedDays.remove(day);
        }
        else {
            removedDays.remove(day);
            WkAnalyticsAgent.onEvent("record_editperiod_add");
            SheDayApp.getInstance().trackEvent("record_editperiod_add");
            //标记新增
            addedDays.add(day);
        }
        notifyDataSetChanged();
    }

    public void setAddedDays(List<Day> addedDays) {
        this.addedDays = addedDays;
    }

    /**
     * For each cell, removal wins, then an explicit addition. Otherwise a recorded period day
     * counts only if it is not after today.
     */
    public List<Day> getPeriodDays(){
        List<Day> periodDays = new ArrayList<>();

        for (int i = 0; i < 42; i++) {
            Day day = days[i];
            if (removedDays.contains(day)) {
                continue;
            }
            else if (addedDays.contains(day)){
                periodDays.add(day);
            }
            else {
                if (analyseProxy.isPeriodDay(day.year, day.month, day.day) &&
                                !day.isAfter(today)) {
                    periodDays.add(day);
                }
            }
        }

        // Extend the result with period days that continue beyond the visible grid
        if (periodDays.contains(days[0])) {
            Calendar calendar = Calendar.getInstance();
            Day day = days[0];
            // Calendar months are 0-based, so the stored 1-based month is reduced by one. Hour and
            // minute keep the current time.
            calendar.set(day.year, day.month - 1, day.day);
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            Date date = calendar.getTime();
            while (analyseProxy.isPeriodDate(date)) {
                periodDays.add(DateUtils.toDay(date));
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                date = calendar.getTime();
            }
        }
        if (periodDays.contains(days[41])) {
            Calendar calendar = Calendar.getInstance();
            Day day = days[41];
            calendar.set(day.year, day.month - 1, day.day);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            Date date = calendar.getTime();
            while (analyseProxy.isPeriodDate(date)) {
                periodDays.add(DateUtils.toDay(date));
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                date = calendar.getTime();
            }
        }
        return periodDays;
    }

    /**
     * monthDayCount and leadingDayCount must be set before fillDays reads them. For January, the
     * previous-month length is taken from December of the same year, which is 31 days in every
     * year.
     */
    public void updateMonth(int year, int month){
        monthDayCount = calendar.getDaysInMonth(year, month);
        leadingDayCount = calendar.getFirstWeekdayOfMonth(year, month);
        if (month - 1 <= 0) {
            prevMonthDayCount = calendar.getDaysInMonth(year, 12);
        } else {
            prevMonthDayCount = calendar.getDaysInMonth(year, month - 1);
        }

        fillDays(year, month);
    }

    public void setRemovedDays(List<Day> removedDays) {
        this.removedDays = removedDays;
    }

    public Day getMonthStart() {
        return monthStart;
    }

    @Override
    public int getCount() {
        // Always 42, whatever the month's length, matching the size of days.
        return 6*7;
    }

    @Override
    public Object getItem(int position) {
        return getDay(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {

        @InjectView(R.id.planned_period_background_view)
        View bg;
        @InjectView(R.id.day_tv) TextView dayTV;
        @InjectView(R.id.edit_icon) ImageView iconEdit;

        public ViewHolder(View view){
            ButterKnife.inject(this,view);
        }
    }
    /**
     * Recycled cells keep their ViewHolder in the view's tag, so inflation and view lookup happen
     * only for new cells.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Day day;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        day = days[position];

        DLog.logDebug("tomo", "-----getview-----:"+ day.year +"---"+day.month+"---"+day.day);

        boolean isPeriodDate = analyseProxy.isPeriodDay(day.year, day.month, day.day);
        boolean isFutureDay = day.isAfter(today);
        boolean isAddedDay = addedDays.contains(day);
        boolean isToday = today.equals(day);

        holder.dayTV.setText(String.valueOf(day.day));

        // Only cells inside the current month get the normal colour, and today's date there is
        // enlarged to 23sp. Spill-over cells are greyed and forced to 40dp square. An added day's
        // text turns white in either case.
        if(position < (leadingDayCount + monthDayCount) && position>= leadingDayCount) {
            if (position % 7 == 0 || position % 7 == 6) {
            }
            holder.dayTV.setTextColor(isAddedDay ? Color.WHITE : textColor);
            holder.dayTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, isToday ? 23 : 17);
        } else {
            holder.dayTV.setTextColor(isAddedDay ? Color.WHITE : disabledTextColor);
            holder.dayTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            holder.dayTV.setWidth(DensityUtil.dip2px(SheDayApp.getInstance(), 40));
            holder.dayTV.setHeight(DensityUtil.dip2px(SheDayApp.getInstance(), 40));
        }

        if(day.equals(selectedDay)){
            holder.dayTV.setBackgroundResource(R.drawable.gray_circle);
        }

        // Every branch sets both the background and the icon, so a recycled cell never keeps the
        // previous day's marking. Future and removed days lose the mark even when added or
        // recorded.
        if (!isAddedDay && !isPeriodDate) {
            holder.bg.setBackgroundColor(Color.parseColor("#00000000"));
            holder.iconEdit.setVisibility(View.GONE);
        } else if (isFutureDay || removedDays.contains(day)) {
            holder.bg.setBackgroundColor(Color.parseColor("#00000000"));
            holder.iconEdit.setVisibility(View.GONE);
        } else {
            holder.bg.setBackgroundResource(R.drawable.bg_edit_period);
            holder.iconEdit.setVisibility(View.VISIBLE);
            holder.dayTV.setTextColor(Color.parseColor("#ffffff"));
        }


        return convertView;
    }
}
