/*
 * Stand-in for noman's WeekCalendar OnWeekChangeListener, which no registry here serves.
 */
package noman.weekcalendar.listener;

import org.joda.time.DateTime;

public interface OnWeekChangeListener {

    void onWeekChange(DateTime firstDayOfTheWeek, boolean forward);
}
