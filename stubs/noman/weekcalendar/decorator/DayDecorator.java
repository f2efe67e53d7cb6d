/*
 * Stand-in for noman's WeekCalendar DayDecorator, which no registry here serves: styles one day
 * of the week strip.
 */
package noman.weekcalendar.decorator;

import android.view.View;
import android.widget.TextView;

import org.joda.time.DateTime;

public interface DayDecorator {

    void decorate(View view, TextView dayTextView, DateTime dateTime, DateTime selectedDateTime);
}
