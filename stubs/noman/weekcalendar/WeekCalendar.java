/*
 * Stand-in for noman's WeekCalendar, which no registry here serves: a strip of the seven days of
 * a week, Sunday first. A tap selects a day, a horizontal swipe shows the next or previous week,
 * and a DayDecorator styles each day.
 */
package noman.weekcalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.joda.time.DateTime;

import noman.weekcalendar.decorator.DayDecorator;
import noman.weekcalendar.listener.OnDateClickListener;
import noman.weekcalendar.listener.OnWeekChangeListener;

public class WeekCalendar extends LinearLayout {

    private OnDateClickListener onDateClickListener;
    private OnWeekChangeListener onWeekChangeListener;
    private DayDecorator dayDecorator;
    private DateTime selectedDate = new DateTime().withTimeAtStartOfDay();
    private DateTime weekStart = firstDayOfWeek(selectedDate);
    private final GestureDetector gestureDetector;

    public WeekCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean forward = e2.getX() < e1.getX();
                weekStart = weekStart.plusDays(forward ? 7 : -7);
                updateUi();
                if (onWeekChangeListener != null) {
                    onWeekChangeListener.onWeekChange(weekStart, forward);
                }
                return true;
            }
        });
        updateUi();
    }

    private static DateTime firstDayOfWeek(DateTime date) {
        // joda's weekdays run Monday 1 to Sunday 7
        return date.minusDays(date.getDayOfWeek() % 7);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        onDateClickListener = listener;
    }

    public void setOnWeekChangeListener(OnWeekChangeListener listener) {
        onWeekChangeListener = listener;
    }

    public DayDecorator getDayDecorator() {
        return dayDecorator;
    }

    /**
     * May be called from any thread; the strip is redrawn on its own.
     */
    public void setDayDecorator(DayDecorator decorator) {
        dayDecorator = decorator;
        post(new Runnable() {
            @Override
            public void run() {
                updateUi();
            }
        });
    }

    /**
     * Selects the day and shows its week; may be called from any thread.
     */
    public void setStartDate(DateTime date) {
        selectedDate = date.withTimeAtStartOfDay();
        weekStart = firstDayOfWeek(selectedDate);
        post(new Runnable() {
            @Override
            public void run() {
                updateUi();
            }
        });
    }

    /**
     * Redraws the days of the shown week.
     */
    public void updateUi() {
        removeAllViews();
        for (int i = 0; i < 7; i++) {
            final DateTime day = weekStart.plusDays(i);
            TextView dayText = new TextView(getContext());
            dayText.setGravity(Gravity.CENTER);
            dayText.setText(String.valueOf(day.getDayOfMonth()));
            dayText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedDate = day;
                    updateUi();
                    if (onDateClickListener != null) {
                        onDateClickListener.onDateClick(day);
                    }
                }
            });
            if (dayDecorator != null) {
                dayDecorator.decorate(dayText, dayText, day, selectedDate);
            }
            addView(dayText, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }
}
