/*
 * Robolectric tests of the month-calendar screen. They store records and period settings through
 * RecordDBManager and UserHelper, open ActivityMonthAnalyse, and read cells from its grid by
 * asking the grid's adapter for the view at a date's position. One test checks the marks on
 * period, fertile and recorded days, the panel a tapped day fills, and paging between months. The
 * other checks that the screen's worker thread ends when the activity is destroyed. Each action is
 * followed by settle() before anything is read.
 */
package com.zennora.sheday.ui.statistics;

import static com.zennora.sheday.ScreenRunner.assertThreadsEnd;
import static com.zennora.sheday.ScreenRunner.cellPosition;
import static com.zennora.sheday.ScreenRunner.findText;
import static com.zennora.sheday.ScreenRunner.settle;
import static com.zennora.sheday.ScreenRunner.threadsStartedSince;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.analyse.AnalyseDataIntentService;
import com.zennora.sheday.ui.newrecord.RecordDBManager;
import com.zennora.sheday.ui.newrecord.UserHelper;
import com.zennora.sheday.ui.newrecord.data.Record;
import com.zennora.sheday.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MonthCalendarTest {

    /**
     * Reads the flipper's child at index 0 as the month grid, both before and after paging.
     */
    private static GridView grid(ActivityMonthAnalyse screen) {
        return (GridView) ((ViewFlipper) screen.findViewById(R.id.flipper)).getChildAt(0);
    }

    /**
     * Builds a fresh cell view from the adapter instead of reading one of the grid's laid-out
     * children, so the check works whichever cells are on screen. The month is 1-based, as in
     * DateUtils.toDate.
     */
    private static View cell(ActivityMonthAnalyse screen, int year, int month, int dayOfMonth) {
        GridView grid = grid(screen);
        return grid.getAdapter().getView(cellPosition(grid, DateUtils.toDate(year, month, dayOfMonth)), null, grid);
    }

    /**
     * Returns the resource id that the planned-period background was created from, so a cell's
     * mark is compared as a drawable id such as R.drawable.bg_fertile.
     */
    private static int mark(View cell) {
        return shadowOf(cell.findViewById(R.id.planned_period_background_view).getBackground()).getCreatedFromResId();
    }

    /**
     * Saves a record with the given flow code and returns it, so the caller can set more fields
     * and save the same record again.
     */
    private static Record record(int year, int month, int day, int flow) {
        Record record = new Record();
        record.setDate(DateUtils.toDate(year, month, day).getTime());
        record.setFlow(flow);
        RecordDBManager.saveOrUpdateRecord(record);
        return record;
    }

    @Test
    public void marksTheMonthAndShowsATappedDaysRecord() {
        UserHelper.setCycle(28);
        UserHelper.setBleedingCycle(4);
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added to give the 1-based month that
        // DateUtils.toDate takes.
        int month = now.get(Calendar.MONTH) + 1;
        // a period from the 3rd; the next is due on the 31st, so the 12th to 21st are fertile
        record(year, month, 3, 102);
        RecordDBManager.setPeriodStart(DateUtils.toDate(year, month, 3));
        // The 10th is saved, given cramps, habit and symptom codes, then saved a second time as an
        // update; the tapped-day checks below expect these codes to appear as labels.
        Record tenth = record(year, month, 10, 102);
        tenth.setCramps(202);
        tenth.setHabbies("0");
        tenth.setSymptom("401");
        RecordDBManager.saveOrUpdateRecord(tenth);
        // A record on the 20th should give that cell an edit icon, while the 21st has no record,
        // which the GONE check relies on.
        record(year, month, 20, 103);

        // the app's start analyses the months around this one
        AnalyseDataIntentService.startAnalyse(SheDayApp.getInstance());
        ActivityMonthAnalyse screen = Robolectric.buildActivity(ActivityMonthAnalyse.class).setup().get();
        settle();
        assertTrue(grid(screen).getChildCount() > 0);
        // Robolectric's framework clock starts in 1970, so the grid is brought to today by its button
        screen.findViewById(R.id.day).performClick();
        settle();
        assertTrue(grid(screen).getChildCount() > 0);
        // With a bleeding cycle of 4 from the 3rd, the period covers the 3rd to the 6th, so the
        // 4th carries the period mark and the 15th lies inside the fertile span.
        assertEquals(R.drawable.bg_edit_period, mark(cell(screen, year, month, 4)));
        assertEquals(R.drawable.bg_fertile, mark(cell(screen, year, month, 15)));
        assertEquals(View.VISIBLE, cell(screen, year, month, 20).findViewById(R.id.edit_icon).getVisibility());
        assertEquals(View.GONE, cell(screen, year, month, 21).findViewById(R.id.edit_icon).getVisibility());

        GridView grid = grid(screen);
        int tapped = cellPosition(grid, DateUtils.toDate(year, month, 10));
        // The item click is given a freshly built view for the 10th's position; the checks below
        // expect the screen to show that day's record in record_view.
        grid.performItemClick(grid.getAdapter().getView(tapped, null, grid), tapped, tapped);
        settle();
        View dayRecord = screen.findViewById(R.id.record_view);
        assertNotNull(findText(dayRecord, "Moderate"));
        // labelled as the record screen labels each code
        assertNotNull(findText(dayRecord, "Back"));
        assertNotNull(findText(dayRecord, "Headache"));
        assertNotNull(findText(dayRecord, "All"));

        String thisMonth = ((android.widget.TextView) screen.findViewById(R.id.title)).getText().toString();
        // The paging buttons are found by their visible ">" and "<" text.
        findText(screen.getWindow().getDecorView(), ">").performClick();
        settle();
        // The expected title is next month's short name from %tb. month % 12 + 1 wraps 12 to 1 and
        // the year goes up only then; for example, month 12 of year Y gives January of Y+1.
        assertEquals(String.format("%tb", DateUtils.toDate(month == 12 ? year + 1 : year, month % 12 + 1, 1)),
                ((android.widget.TextView) screen.findViewById(R.id.title)).getText().toString());
        findText(screen.getWindow().getDecorView(), "<").performClick();
        settle();
        assertEquals(thisMonth, ((android.widget.TextView) screen.findViewById(R.id.title)).getText().toString());
        // After paging back, this month's period mark must be drawn again.
        assertEquals(R.drawable.bg_edit_period, mark(cell(screen, year, month, 4)));
    }

    @Test
    public void closingTheCalendarEndsItsWorkerThread() throws InterruptedException {
        // Takes a snapshot of the live threads before the screen starts, so that only threads
        // started by the screen are counted.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ActivityController<ActivityMonthAnalyse> screen = Robolectric.buildActivity(ActivityMonthAnalyse.class).setup();
        settle();
        // Exactly one thread matched by the name ActivityMonthAnalyse must have started since the
        // snapshot.
        Set<Thread> workers = threadsStartedSince(before, "ActivityMonthAnalyse");
        assertEquals(1, workers.size());
        // Driving the lifecycle to destroy must end that thread, which assertThreadsEnd checks.
        screen.pause().stop().destroy();
        assertThreadsEnd(workers);
    }
}
