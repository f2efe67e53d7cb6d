/*
 * Stand-in for noman's WeekCalendar OnDateClickListener, which no registry here serves.
 */
package noman.weekcalendar.listener;

import org.joda.time.DateTime;

public interface OnDateClickListener {

    void onDateClick(DateTime dateTime);
}
