/*
 * Tests how month analysis turns stored records and user settings into period, fertile and
 * recorded days. Each test writes through RecordDBManager or UserHelper. It then reads the result
 * directly from AnalyseMonthManager.getMonthData, from stored months through AnalyseProxy,
 * PeriodMonthProxy or RecordAnalyseManager, or through AnalyseDataIntentService, which the test
 * runs itself after DataSyncProxy asks for it. The @Before settings of a 28-day cycle and a 5-day
 * period drive the expected days below, unless a test changes them.
 */
package com.zennora.sheday.analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.analyse.data.AnalyseDBHelper;
import com.zennora.sheday.analyse.data.MonthAnalyseData;
import com.zennora.sheday.proxy.PeriodMonthProxy;
import com.zennora.sheday.proxy.DataSyncProxy;
import com.zennora.sheday.ui.newrecord.RecordAnalyseManager;
import com.zennora.sheday.ui.newrecord.RecordDBManager;
import com.zennora.sheday.ui.newrecord.UserHelper;
import com.zennora.sheday.ui.newrecord.data.Menstrual;
import com.zennora.sheday.ui.newrecord.data.Record;
import com.zennora.sheday.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonthAnalysisTest {

    @Before
    public void userWithA28DayCycleAnd5DayPeriod() {
        UserHelper.setCycle(28);
        UserHelper.setBleedingCycle(5);
    }

    /**
     * The range is inclusive, so days(10, 14) is the five days 10 to 14.
     */
    private static List<Integer> days(int from, int to) {
        List<Integer> days = new ArrayList<>();
        for (int day = from; day <= to; day++) {
            days.add(day);
        }
        return days;
    }

    /**
     * The analysis lists are compared as sorted copies, so their own order does not matter and the
     * input list is left untouched.
     */
    private static List<Integer> sorted(List<Integer> days) {
        List<Integer> copy = new ArrayList<>(days);
        java.util.Collections.sort(copy);
        return copy;
    }

    /**
     * Saves a hand-added record with flow 102 on the day and also marks that day as a period
     * start; the saved record is what makes it a recorded day.
     */
    private static void recordedStart(int year, int month, int day) {
        Record record = new Record();
        record.setDate(DateUtils.toDate(year, month, day).getTime());
        record.setFlow(102);
        record.setAddByHand(true);
        RecordDBManager.saveOrUpdateRecord(record);
        RecordDBManager.setPeriodStart(DateUtils.toDate(year, month, day));
    }

    /**
     * Saves a record flagged as a removed period day; the tests below expect it to cut a predicted
     * or carried-over period at that day.
     */
    private static void removedDay(int year, int month, int day) {
        Record record = new Record();
        record.setDate(DateUtils.toDate(year, month, day).getTime());
        record.setRemovedPeriod(true);
        RecordDBManager.saveOrUpdateRecord(record);
    }

    @Test
    public void predictsPeriodAndFertileDaysFromARecordedStart() {
        // a day marked on the period grid before the start is listed once
        RecordDBManager.autoFillPrePeriodByHand(DateUtils.toDate(2027, 3, 12));
        // Only the 10th, where recordedStart saved its record, is expected among the recorded
        // days.
        recordedStart(2027, 3, 10);

        // From a start on the 10th, the period runs 10 + 5 - 1 = 14, so 10..14. The next start is
        // 28 days on, the 38th, which is 7 April since March has 31 days. The fertile days 19..28
        // run from five days before to four days after the 24th, fourteen days before that next
        // start.
        MonthData march = AnalyseMonthManager.getMonthData(2027, 3);
        assertEquals(days(10, 14), sorted(march.getPeriodDays()));
        assertEquals(days(19, 28), sorted(march.getOvulateDays()));
        assertEquals(Arrays.asList(10), march.getRecordDays());

        // April repeats the pattern: period 7..11, and a next start on 5 May, fourteen days after
        // the 21st, which centres the fertile days 16..25.
        MonthData april = AnalyseMonthManager.getMonthData(2027, 4);
        assertEquals(days(7, 11), sorted(april.getPeriodDays()));
        assertEquals(days(16, 25), sorted(april.getOvulateDays()));
    }

    @Test
    public void predictsFromTheLastPeriodSettingAlone() {
        // The last period day alone places the start: 14 - 5 + 1 = 10, giving the same days as the
        // recorded start above but no recorded days.
        UserHelper.setLastDay("2027-03-14");

        MonthData march = AnalyseMonthManager.getMonthData(2027, 3);
        assertEquals(days(10, 14), sorted(march.getPeriodDays()));
        assertEquals(days(19, 28), sorted(march.getOvulateDays()));
        assertTrue(march.getRecordDays().isEmpty());
    }

    @Test
    public void aCycleLongerThanFebruaryStillFinishes() throws Exception {
        UserHelper.setCycle(29);
        // With a 29-day cycle, longer than February's 28 days, the five-day period ending on the
        // 4th began on 31 January, which leaves days 1 to 4 in February.
        UserHelper.setLastDay("2027-02-04");

        final MonthData[] february = new MonthData[1];
        // The analysis runs on its own daemon thread with a 20-second join, so a loop that never
        // ends fails this test instead of hanging the run.
        Thread analysis = new Thread(new Runnable() {
            @Override
            public void run() {
                february[0] = AnalyseMonthManager.getMonthData(2027, 2);
            }
        });
        analysis.setDaemon(true);
        analysis.start();
        analysis.join(20000);
        assertFalse("the analysis of February never ends", analysis.isAlive());
        assertEquals(days(1, 4), sorted(february[0].getPeriodDays()));
    }

    @Test
    public void cleanUpDropsTheDaysAfterARemovedDay() {
        // the period ends where the user removed a day
        UserHelper.setLastDay("2027-03-14");
        // The period 10..14 derived from the last day is cut at the removed 12th, which leaves 10
        // and 11.
        removedDay(2027, 3, 12);
        assertEquals(Arrays.asList(10, 11), sorted(AnalyseMonthManager.getMonthData(2027, 3).getPeriodDays()));

        // a period carried over into the month is dropped when the user removed a day of it
        UserHelper.setLastDay("2027-04-02");
        // A last day of 2 April means a start on 29 March. Removing 30 March drops April's
        // carried-over days 1 and 2, while the next start, 29 + 28 = 26 April, still gives 26..30.
        removedDay(2027, 3, 30);
        assertEquals(days(26, 30), sorted(AnalyseMonthManager.getMonthData(2027, 4).getPeriodDays()));
    }

    @Test
    public void marksAndRemovedDaysOfOtherMonthsCountOnlyWhereTheyBelong() {
        // a period from January that ends on 2 February, and the next one starting on the 25th
        RecordDBManager.setPeriodStart(DateUtils.toDate(2027, 1, 29));
        RecordDBManager.setPeriodEnd(DateUtils.toDate(2027, 2, 2));
        RecordDBManager.setPeriodStart(DateUtils.toDate(2027, 2, 25));
        PeriodMonthProxy february = PeriodMonthProxy.create(2027, 2);
        // Day 1 belongs to the run that ends on the 2nd, day 10 lies between the two runs, and day
        // 26 falls inside the run that starts on the 25th.
        assertTrue(february.isPeriodDay(2027, 2, 1));
        assertFalse(february.isPeriodDay(2027, 2, 10));
        assertTrue(february.isPeriodDay(2027, 2, 26));

        // the last start was on 30 April: the period from 28 May goes on into June, whatever was
        // removed at the end of the month before the start's
        removedDay(2027, 3, 31);
        recordedStart(2027, 4, 30);
        // From 30 April, the next start is 28 May, with period days 28 to 31 May and 1 June. The
        // start after that is 25 June, with days 25..29, and all five are kept although 31 March
        // was removed.
        assertEquals(Arrays.asList(1, 25, 26, 27, 28, 29),
                sorted(AnalyseMonthManager.getMonthData(2027, 6).getPeriodDays()));
    }

    @Test
    public void serviceStoresTheMonthsAndTellsListeners() {
        recordedStart(2027, 3, 10);
        final List<String> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        };
        // The receiver is registered before the sync so that it is in place when the service
        // broadcasts.
        LocalBroadcastManager.getInstance(SheDayApp.getContext())
                .registerReceiver(receiver, new IntentFilter("com.zennora.sheday.sync.data.update"));

        // syncDate only asks for the service; Robolectric records the start instead of running it,
        // so the test takes the intent and calls handleIntent itself.
        DataSyncProxy.syncDate(DateUtils.toDate(2027, 3, 20), true, false);
        Intent started = shadowOf(SheDayApp.getInstance()).getNextStartedService();
        Robolectric.buildIntentService(AnalyseDataIntentService.class, started).create().handleIntent();
        // LocalBroadcastManager delivers on the main looper, so the looper must be idled before
        // the received list is read.
        shadowOf(Looper.getMainLooper()).idle();
        LocalBroadcastManager.getInstance(SheDayApp.getContext()).unregisterReceiver(receiver);

        assertEquals(Arrays.asList("com.zennora.sheday.sync.data.update"), received);
        // The service is expected to store eleven months, from five before March through five
        // after, and no sixth month after.
        for (int offset = -5; offset <= 5; offset++) {
            assertTrue("offset " + offset, AnalyseMonthManager.hasMonthData(2027, 3, offset));
        }
        assertFalse(AnalyseMonthManager.hasMonthData(2027, 3, 6));
        assertEquals(days(7, 11), sorted(AnalyseMonthManager.getMonthData(2027, 4).getPeriodDays()));
    }

    @Test
    public void proxyAnswersFromTheStoredMonths() {
        recordedStart(2027, 3, 10);
        for (int month = 2; month <= 4; month++) {
            // Storing February to April gives the proxy stored results for April's days as well as
            // March's.
            AnalyseMonthManager.analyseMonth(2027, month);
        }

        AnalyseProxy proxy = new AnalyseProxy();
        assertTrue(proxy.prepare(2027, 3));
        assertTrue(proxy.isPeriodDay(2027, 3, 10));
        assertFalse(proxy.isPeriodDay(2027, 3, 15));
        assertTrue(proxy.isPeriodDay(2027, 4, 7));
        assertTrue(proxy.isOvulateDay(2027, 3, 24));
        assertTrue(proxy.isRecordedDay(2027, 3, 10));
        assertFalse(proxy.isRecordedDay(2027, 3, 11));
        // a few days before the start, just after the period, and inside it
        assertEquals(0, proxy.getPeriodStatus(DateUtils.toDate(2027, 3, 7)));
        assertEquals(1, proxy.getPeriodStatus(DateUtils.toDate(2027, 3, 16)));
        assertEquals(2, proxy.getPeriodStatus(DateUtils.toDate(2027, 3, 12)));

        // when the stored analyses cannot be read, prepare says so
        AnalyseDBHelper helper = AnalyseDBHelper.getHelper(SheDayApp.getContext());
        // Dropping the table makes reading the stored months fail; prepare then returns false, and
        // the proxy answers false even for the start day it confirmed before.
        helper.getWritableDatabase().execSQL("DROP TABLE month_analyse");
        helper.close();
        assertFalse(proxy.prepare(2027, 3));
        assertFalse(proxy.isPeriodDay(2027, 3, 10));
    }

    /**
     * Writes one month's analysis row directly: the MonthData as Gson JSON, keyed by the month
     * through getMonthKeyOffset with offset 0, and saved with createOrUpdate.
     */
    private static void storeMonth(int year, int month, List<Integer> periodDays) throws Exception {
        MonthData data = new MonthData();
        data.setYear(year);
        data.setMonth(month);
        data.getPeriodDays().addAll(periodDays);
        MonthAnalyseData row = new MonthAnalyseData();
        row.setDate(DateUtils.getMonthKeyOffset(year, month, 0));
        row.setData(new Gson().toJson(data));
        AnalyseDBHelper helper = AnalyseDBHelper.getHelper(SheDayApp.getContext());
        helper.getMonthDataDao().createOrUpdate(row);
        helper.close();
    }

    @Test
    public void menstrualListHasOneEntryPerRunOfPeriodDays() throws Exception {
        int year = DateUtils.getCurrentYear();
        // Every month from January to the current one first gets a row with no period days, and
        // with those rows alone the list is expected to be empty.
        for (int month = 1; month <= DateUtils.getCurrentMonth(); month++) {
            storeMonth(year, month, new ArrayList<Integer>());
        }
        assertTrue(RecordAnalyseManager.getMenstrualRecords().isEmpty());

        List<Integer> january = days(1, 5);
        january.addAll(days(20, 23));
        // January is stored again under the same month key through createOrUpdate, now with two
        // runs, 1..5 and 20..23, separated by the gap 6..19.
        storeMonth(year, 1, january);
        List<Menstrual> runs = RecordAnalyseManager.getMenstrualRecords();
        assertEquals(2, runs.size());
        // Each run gives one entry whose begin and end are its first and last day, written
        // year-month-day with zero-padded month and day.
        assertEquals(year + "-01-01", runs.get(0).getBeginDate());
        assertEquals(year + "-01-05", runs.get(0).getEndDate());
        assertEquals(year + "-01-20", runs.get(1).getBeginDate());
        assertEquals(year + "-01-23", runs.get(1).getEndDate());
    }
}
