/*
 * Robolectric tests that drive the record screen and the period editor through their views, then
 * check what RecordDBManager stored and what AnalyseMonthManager reports for the month. The
 * private helpers open the screen, find a list chip by its label, read whether a chip is checked,
 * pick a day on the week calendar and tap a date in the editor's month grid. After each click or
 * setup, settle() is called before views or storage are read. The last two tests check that list
 * changes reach the views only from the main thread, and that each screen's worker thread ends
 * when its screen is destroyed.
 */
package com.zennora.sheday.ui.newrecord;

import static com.zennora.sheday.ScreenRunner.assertThreadsEnd;
import static com.zennora.sheday.ScreenRunner.cellPosition;
import static com.zennora.sheday.ScreenRunner.findText;
import static com.zennora.sheday.ScreenRunner.runWorkersOnly;
import static com.zennora.sheday.ScreenRunner.settle;
import static com.zennora.sheday.ScreenRunner.threadsStartedSince;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.analyse.AnalyseMonthManager;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.ui.newrecord.data.Record;
import com.zennora.sheday.ui.statistics.ActivityStatistics;
import com.zennora.sheday.utils.DateUtils;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import noman.weekcalendar.WeekCalendar;

@RunWith(RobolectricTestRunner.class)
public class RecordScreensTest {

    /**
     * setup() takes the activity through create, start and resume. The settle() call runs what
     * setup left pending before the caller reads any view.
     */
    private static RecordActivity openRecord() {
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        settle();
        return record;
    }

    /** the chip with this label, as the record screen's lists show it */
    private static View chip(Activity screen, int listId, String label) {
        // findText returns the label's text view, and its direct parent is taken as the chip. The
        // click target and the checked icon are both looked up on that parent.
        return (View) findText(screen.findViewById(listId), label).getParent();
    }

    private static boolean isChecked(Activity screen, int listId, String label) {
        // Only VISIBLE counts as checked, so an icon that is INVISIBLE or GONE reads as unchecked.
        return chip(screen, listId, label).findViewById(R.id.checked_icon).getVisibility() == View.VISIBLE;
    }

    private static void selectDay(RecordActivity record, Date date) {
        // Setting the start date first brings the wanted week into view, because the click below
        // finds the day cell by its day-of-month text inside this calendar.
        WeekCalendar week = (WeekCalendar) record.findViewById(R.id.week_calendar);
        week.setStartDate(new DateTime(date));
        settle();
        findText(week, String.valueOf(new DateTime(date).getDayOfMonth())).performClick();
        settle();
    }

    private static Date daysFrom(Date date, int days) {
        // plusDays moves by calendar days, not by 24-hour blocks, and withTimeAtStartOfDay then
        // drops the time. For example, a date at 15:00 with days -3 gives midnight three days
        // earlier.
        return new DateTime(date).plusDays(days).withTimeAtStartOfDay().toDate();
    }

    @Test
    public void recordsADayAndShowsItAgain() {
        // The controller is kept here, unlike in openRecord, so the screen can be paused, stopped
        // and destroyed before storage is read.
        ActivityController<RecordActivity> controller = Robolectric.buildActivity(RecordActivity.class).setup();
        settle();
        RecordActivity record = controller.get();
        chip(record, R.id.flow_list, "Heavy").performClick();
        chip(record, R.id.symptom_list, "Headache").performClick();
        chip(record, R.id.symptom_list, "Acne").performClick();
        chip(record, R.id.habit_list, "Water").performClick();
        chip(record, R.id.habit_list, "Exercise").performClick();
        settle();
        ((CheckBox) record.findViewById(R.id.expression_box_1)).setChecked(true);
        ((CheckBox) record.findViewById(R.id.expression_box_2)).setChecked(true);
        ((EditText) record.findViewById(R.id.record_diary_edit)).setText("tired");
        settle();
        // The screen is taken down before the read, so the asserts below hold only if the choices
        // have been written to storage by the end of destroy.
        controller.pause().stop().destroy();

        Record saved = RecordDBManager.getRecordByDate(new Date());
        assertEquals(101, saved.getFlow());
        // Each list is stored as its chosen ids joined by commas: Headache and Acne give 401,402,
        // and the two habits give 1,2.
        assertEquals("401,402", saved.getSymptom());
        assertEquals("1,2", saved.getHabbies());
        assertEquals("1,2", saved.getExpression());
        assertEquals("tired", saved.getDiary());

        RecordActivity again = openRecord();
        // shown again while the diary holds the focus
        again.findViewById(R.id.record_diary_edit).requestFocus();
        selectDay(again, new Date());
        assertTrue(isChecked(again, R.id.flow_list, "Heavy"));
        assertFalse(isChecked(again, R.id.flow_list, "Light"));
        assertTrue(isChecked(again, R.id.symptom_list, "Headache"));
        assertTrue(isChecked(again, R.id.symptom_list, "Acne"));
        assertTrue(isChecked(again, R.id.habit_list, "Exercise"));
        assertTrue(((CheckBox) again.findViewById(R.id.expression_box_2)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.expression_box_3)).isChecked());
        assertEquals("tired", ((EditText) again.findViewById(R.id.record_diary_edit)).getText().toString());
        // Two of the habits were chosen in the first screen, and this screen shows them as 50%.
        assertEquals("50% of healthy habits",
                ((TextView) again.findViewById(R.id.habit_progress_text)).getText().toString());

        again.findViewById(R.id.begin_button_statistics).performClick();
        // getNextStartedActivity hands back the intent the shadow recorded for the statistics
        // button.
        assertEquals(ActivityStatistics.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingTheSwipeTipHidesItForGood() {
        RecordActivity record = openRecord();
        View tip = record.findViewById(R.id.tip_layout);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // The tap writes the hidden flag to PrefHelper, so a newly opened screen reads it and
        // starts with the tip GONE.
        tip.performClick();
        assertTrue(PrefHelper.isSymptomSwipeTipHidden());
        assertEquals(View.GONE, openRecord().findViewById(R.id.tip_layout).getVisibility());
    }

    @Test
    public void marksAPeriodAndEditsItsDays() {
        UserHelper.setCycle(28);
        UserHelper.setBleedingCycle(3);
        // a period of four days that ends today, or at the end of last month early in a month
        Calendar calendar = Calendar.getInstance();
        // Before the 5th, four days ending today would cross into last month. Stepping back to the
        // 1st and then two more days puts the end two days before the month's last day. For
        // example, on 3 March 2024 the end is 28 February and the start is the 25th.
        if (calendar.get(Calendar.DAY_OF_MONTH) < 5) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.DAY_OF_YEAR, -2);
        }
        Date end = DateUtils.toDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
        Date start = daysFrom(end, -3);
        // Start and end are always in this month: from the 5th on the start is at least the 2nd,
        // and early in a month the end is two days before the end of a month of at least 28 days.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        // the period is expected two days after the start; the app's start analysed the month
        UserHelper.setLastDay(DateUtils.formatDate(daysFrom(start, 2 - 28 + 2)));
        AnalyseMonthManager.analyseMonth(year, month);

        RecordActivity record = openRecord();
        // Tapping the period row on the start day and then on the end day marks the two ends of
        // the period. The loop below expects every day between them to be counted as well.
        selectDay(record, start);
        record.findViewById(R.id.period_edit_layout).performClick();
        settle();
        selectDay(record, end);
        record.findViewById(R.id.period_edit_layout).performClick();
        settle();
        for (int day = 0; day <= 3; day++) {
            Date date = daysFrom(start, day);
            assertTrue(DateUtils.formatDate(date),
                    AnalyseMonthManager.getMonthData(year, month).isInPeriodDays(new DateTime(date).getDayOfMonth()));
        }
        boolean endedLogged = false;
        // The event is searched for among all messages logged under the track tag, and one match
        // is enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("track")) {
            endedLogged |= item.msg.equals("event:record_period_ended");
        }
        assertTrue(endedLogged);

        // viewing a day of the period after one with a mood keeps its filled row
        ((CheckBox) record.findViewById(R.id.expression_box_1)).setChecked(true);
        selectDay(record, daysFrom(start, 1));
        // Flow 105 is what the days filled in between the two marks are stored with. It is read
        // back after the move to that day.
        assertEquals(105, RecordDBManager.getRecordByDate(daysFrom(start, 1)).getFlow());

        // a period day opens the editor
        record.findViewById(R.id.period_edit_layout).performClick();
        // The editor's intent is passed on unchanged, so the editor opens with whatever extras the
        // record screen put into it.
        Intent edit = shadowOf(record).getNextStartedActivity();
        assertEquals(EditPeriodActivity.class.getName(), edit.getComponent().getClassName());
        EditPeriodActivity editor = Robolectric.buildActivity(EditPeriodActivity.class, edit).setup().get();
        // Robolectric's framework clock starts in 1970, so the grid is brought to today by its button
        editor.findViewById(R.id.date_day).performClick();
        settle();
        // A grid with no cells would make each tapDay below fail to find its date.
        assertTrue(((GridView) ((ViewFlipper) editor.findViewById(R.id.month_flipper)).getChildAt(0)).getChildCount() > 0);
        // When the period lies in last month, the editor is paged back one month so that the
        // tapped dates are in the grid that is shown.
        if (month != DateUtils.getCurrentMonth()) {
            editor.enterPrevMonth(null);
            settle();
        }
        // One day before the start is added and the end day is taken off. The date three days
        // before the start is tapped on and then off, and tomorrow is refused with a toast.
        tapDay(editor, daysFrom(start, -1));
        tapDay(editor, end);
        // a day added and taken back again is not saved
        tapDay(editor, daysFrom(start, -3));
        tapDay(editor, daysFrom(start, -3));
        tapDay(editor, daysFrom(new Date(), 1));
        assertEquals("You can't mark a day after today", ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.save).performClick();
        // Save finishes the editor, which is what isFinishing reports.
        assertTrue(editor.isFinishing());

        // The added day is read back with isPeriod 0. The dropped end is kept with its removed
        // flag rather than deleted, and the day toggled twice has no record at all.
        assertEquals(0, RecordDBManager.getRecordByDate(daysFrom(start, -1)).getIsPeriod());
        assertTrue(RecordDBManager.getRecordByDate(end).isRemovedPeriod());
        assertNull(RecordDBManager.getRecordByDate(daysFrom(start, -3)));
        // the analysis of the edited month is asked for and gives the new days
        Intent analysis = shadowOf(SheDayApp.getInstance()).peekNextStartedService();
        assertEquals(month, analysis.getIntExtra("com.zennora.sheday.analyse.extra.month", 0));
        settle();
        // settle() lets the requested analysis run, and after it the month holds the added day and
        // no longer holds the dropped end.
        assertTrue(AnalyseMonthManager.getMonthData(year, month).isInPeriodDays(new DateTime(daysFrom(start, -1)).getDayOfMonth()));
        assertFalse(AnalyseMonthManager.getMonthData(year, month).isInPeriodDays(new DateTime(end).getDayOfMonth()));
    }

    @Test
    public void theListsChangeOnlyOnTheMainThread() {
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // the delayed setup runs on the worker, and nothing it posted to the main thread yet
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        runWorkersOnly();
        RecyclerView flow = (RecyclerView) record.findViewById(R.id.flow_list);
        // The first child of the RecyclerView and then its first child are taken as the container
        // that holds the flow rows.
        ViewGroup rows = (ViewGroup) ((ViewGroup) flow.getChildAt(0)).getChildAt(0);
        // The rows and the adapter count must agree while the main thread's queue has not yet run.
        assertEquals(rows.getChildCount(), flow.getAdapter().getItemCount());
        settle();
        // Once the posted work has run, the flow list shows four rows.
        assertEquals(4, rows.getChildCount());
    }

    @Test
    public void theWorkerThreadsEndWithTheirScreens() throws InterruptedException {
        // Threads already alive are recorded first, so only threads the two screens start are
        // counted.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ActivityController<RecordActivity> record = Robolectric.buildActivity(RecordActivity.class).setup();
        Intent edit = new Intent().putExtra("date", DateUtils.formatDate(new Date()));
        ActivityController<EditPeriodActivity> editor = Robolectric.buildActivity(EditPeriodActivity.class, edit).setup();
        settle();
        Set<Thread> workers = threadsStartedSince(before, "processRecord", "EditPeriodActivity");
        // Exactly one matching worker is expected for each of the two screens.
        assertEquals(2, workers.size());
        record.pause().stop().destroy();
        editor.pause().stop().destroy();
        // Both screens are destroyed before the check, and then each counted worker is expected to
        // end.
        assertThreadsEnd(workers);
    }

    private static void tapDay(EditPeriodActivity editor, Date date) {
        // The flipper's first child is taken as the month grid on show.
        GridView grid = (GridView) ((ViewFlipper) editor.findViewById(R.id.month_flipper)).getChildAt(0);
        int position = cellPosition(grid, date);
        // getView with a null convertView builds the cell without the grid's layout, so a date not
        // yet laid out can still be clicked. The position is passed as the id too.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }
}
