/*
 * Builds each grid cell from its day. The cell shows the day number (bold for today), a text
 * colour chosen by period, shown month or spill-over, a filled background for period or fertile
 * days, a circle for the selected day and a check mark for recorded days. The days come from the
 * parent adapter's getDay, and the period, fertile and record answers come from its analysis
 * proxy.
 */
package com.zennora.sheday.tool;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.sheday.R;
import com.zennora.sheday.analyse.AnalyseProxy;
import com.zennora.sheday.entity.Day;
import com.zennora.sheday.ui.newrecord.EditPeriodCalendarAdapter;
import com.zennora.sheday.utils.DateUtils;

import java.util.Date;

/**
 * The month calendar's grid: the period grid without its editing, marking period, fertile and
 * recorded days from the month analyses and the day the user tapped.
 */
public class CalendarAdapter extends EditPeriodCalendarAdapter {

    private final Context context;
    /**
     * This is fixed when the adapter is built, so a grid kept open past midnight still bolds the
     * earlier day.
     */
    private final Day today = DateUtils.toDay(new Date());
    private Day selectedDay;

    public CalendarAdapter(Context context, int monthOffset, int nowYear, int nowMonth) {
        super(context, monthOffset, nowYear, nowMonth);
        this.context = context;
    }

    public void setSelectedDay(Day selectedDay) {
        this.selectedDay = selectedDay;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused. Each of its views is set again below, so nothing from the
        // cell's previous day carries over.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item, parent, false);
        }
        Day day = getDay(position);
        AnalyseProxy proxy = getAnalyseProxy();
        // The grid also holds edge days of the neighbouring months; they are told apart from the
        // shown month by month number alone.
        boolean inMonth = day.month == getMonthStart().month;
        boolean isPeriod = proxy.isPeriodDay(day.year, day.month, day.day);
        boolean isFertile = proxy.isOvulateDay(day.year, day.month, day.day);

        TextView dayText = (TextView) convertView.findViewById(R.id.day_tv);
        dayText.setText(String.valueOf(day.day));
        dayText.setTypeface(null, day.equals(today) ? Typeface.BOLD : Typeface.NORMAL);
        // Period days get white text over the period background. Otherwise, days of the shown
        // month are dark and spill-over days are light grey.
        dayText.setTextColor(isPeriod ? Color.WHITE : inMonth ? Color.parseColor("#394455") : Color.parseColor("#FFBBBBBB"));
        dayText.setBackgroundResource(day.equals(selectedDay) ? R.drawable.gray_circle : 0);
        convertView.findViewById(R.id.planned_period_background_view).setBackgroundResource(
                isPeriod ? R.drawable.bg_edit_period : isFertile ? R.drawable.bg_fertile : 0);
        ImageView recordedMark = (ImageView) convertView.findViewById(R.id.edit_icon);
        // The image is set on every call as well as the visibility, so a reused cell always shows
        // the check mark icon.
        recordedMark.setImageResource(R.drawable.ic_checked);
        recordedMark.setVisibility(proxy.isRecordedDay(day.year, day.month, day.day) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
