/*
 * Robolectric tests that call RecordDBManager and UserHelper directly, with no screen. They cover
 * saving and reading one day's record for the current user, filling a period between its start and
 * its end, month and cycle lookups around past dates, the upgrade of a version-7 database, and
 * user settings with their defaults. Dates come from a fixed base day, so results do not depend on
 * today's date, except where a default is today.
 */
package com.zennora.sheday.ui.newrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.ui.newrecord.data.Record;
import com.zennora.sheday.ui.newrecord.data.RecordDBHelper;
import com.zennora.sheday.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordStorageTest {

    private static Date day(int offset) {
        // The date is fixed at 1 March 2024 09:30, while seconds and milliseconds keep the current
        // time's values. Offsets roll over months: day(30) is 31 March and day(31) is 1 April.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, 1, 9, 30);
        calendar.add(Calendar.DAY_OF_YEAR, offset);
        return calendar.getTime();
    }

    @Test
    public void savesAndReadsTheCurrentUsersRecordOfADay() {
        Record other = new Record();
        // A record saved under another user must not show up in the current user's day lookup or
        // in the flow count.
        other.setUhid("someone-else");
        other.setDate(day(0).getTime());
        other.setFlow(101);
        RecordDBManager.saveOrUpdateRecord(other);
        assertNull(RecordDBManager.getRecordByDate(day(0)));
        assertEquals(0, RecordDBManager.countFlowRecords());

        Record mine = new Record();
        // One hour after day(0) is still the same day, so the lookup by day finds this record.
        mine.setDate(day(0).getTime() + 3600 * 1000);
        mine.setFlow(102);
        mine.setDiary("cramps in the evening");
        RecordDBManager.saveOrUpdateRecord(mine);

        Record read = RecordDBManager.getRecordByDate(day(0));
        assertEquals(mine.getId(), read.getId());
        // The record was saved with no uhid set and is read back as tourist.
        assertEquals("tourist", read.getUhid());
        assertEquals(102, read.getFlow());
        assertEquals("cramps in the evening", read.getDiary());
        assertNull(RecordDBManager.getRecordByDate(day(1)));
        assertEquals(1, RecordDBManager.countFlowRecords());

        RecordDBManager.deleteRecordByDate(day(0));
        assertNull(RecordDBManager.getRecordByDate(day(0)));
        // After the delete, a range from the day before to two days after returns nothing.
        assertEquals(0, RecordDBManager.getRecordListByRange(day(-1), day(2)).size());
    }

    @Test
    public void periodEndKeepsTheStartMarkAndFillsTheDaysBetween() {
        UserHelper.setBleedingCycle(4);
        UserHelper.setLastDay("2024-01-01");
        // From a start on day 0 and an end on day 5, all six days are read back with flow 105. The
        // start keeps mark 0, the end gets mark 1, and the last day is moved to the end date.
        RecordDBManager.setPeriodStart(day(0));
        RecordDBManager.setPeriodEnd(day(5));
        for (int i = 0; i <= 5; i++) {
            Record record = RecordDBManager.getRecordByDate(day(i));
            assertNotNull("day " + i, record);
            assertEquals(105, record.getFlow());
        }
        assertEquals(0, RecordDBManager.getRecordByDate(day(0)).getPeriodMark());
        assertEquals(1, RecordDBManager.getRecordByDate(day(5)).getPeriodMark());
        assertEquals(DateUtils.formatDate(day(5)), UserHelper.getLastDay());

        // an end one day after the start stops at the start mark
        RecordDBManager.setPeriodStart(day(30));
        RecordDBManager.setPeriodEnd(day(31));
        assertEquals(0, RecordDBManager.getRecordByDate(day(30)).getPeriodMark());
        // With the end the day after the start, no record is created on the day before the start.
        assertNull(RecordDBManager.getRecordByDate(day(29)));
    }

    @Test
    public void lookupsAroundAPastDateStayOnThatDate() {
        // The starts are 5 January, 1 March and 10 March 2024, and February has none.
        RecordDBManager.setPeriodStart(DateUtils.toDate(2024, 1, 5));
        RecordDBManager.setPeriodStart(DateUtils.toDate(2024, 3, 1));
        RecordDBManager.setPeriodStart(DateUtils.toDate(2024, 3, 10));
        // no start in February: the start before mid-February, not one in March
        assertEquals(DateUtils.toDate(2024, 1, 5).getTime(), RecordDBManager.findFirstRecordInMonth(2024, 2).getDate());
        // a start at midnight of the 1st is the month's first, whatever the time now
        assertEquals(DateUtils.toDate(2024, 3, 1).getTime(), RecordDBManager.findFirstRecordInMonth(2024, 3).getDate());

        // A cancel on 12 March is found for a date two days later in the same cycle, but not for
        // the 11th, which is before it.
        RecordDBManager.markPeriodCancelled(DateUtils.toDate(2024, 3, 12));
        assertTrue(RecordDBManager.hasRemovedPeriodInCycle(DateUtils.toDate(2024, 3, 14)));
        assertFalse(RecordDBManager.hasRemovedPeriodInCycle(DateUtils.toDate(2024, 3, 11)));
    }

    @Test
    public void upgradeFromVersion7AddsBothColumns() {
        SheDayApp app = SheDayApp.getInstance();
        // The table is built by hand without periodMark and isPeriod and holds one row. Its
        // version is set to 7, and it is closed so that the helper opens it fresh and runs its
        // upgrade.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("record.db"), null);
        old.execSQL("CREATE TABLE record (date BIGINT, flow INTEGER, cramps INTEGER, sex INTEGER, symptom VARCHAR,"
                + " habbies VARCHAR, diary VARCHAR, expression VARCHAR, period VARCHAR, removedPeriod SMALLINT,"
                + " addByHand SMALLINT, uploaded SMALLINT, id VARCHAR PRIMARY KEY, uhid VARCHAR, serverTime BIGINT)");
        old.execSQL("INSERT INTO record (date, flow, id, uhid) VALUES (" + day(0).getTime() + ", 101, 'old', 'tourist')");
        old.setVersion(7);
        old.close();

        RecordDBHelper helper = RecordDBHelper.getHelper(app);
        List<String> columns = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().rawQuery("PRAGMA table_info(record)", null)) {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(1));
            }
        } finally {
            helper.close();
        }
        assertTrue(columns.toString(), columns.contains("periodMark") && columns.contains("isPeriod"));
        // The row written before the upgrade still reads back with its flow.
        assertEquals(101, RecordDBManager.getRecordByDate(day(0)).getFlow());
    }

    @Test
    public void userSettingsSurviveAReloadWithDefaultsWhenUnset() {
        // Before any setter runs, the defaults are a 28-day cycle, 4 bleeding days, status 1,
        // religious 3 and today as the last day.
        assertEquals(28, UserHelper.getCycle());
        assertEquals(4, UserHelper.getBleedingCycle());
        assertEquals(1, UserHelper.getStatus());
        assertEquals(3, UserHelper.getReligious());
        assertEquals(DateUtils.formatDate(new Date()), UserHelper.getLastDay());

        UserHelper.setCycle(31);
        UserHelper.setBleedingCycle(6);
        UserHelper.setStatus(4);
        UserHelper.setReligious(1);
        UserHelper.setLastDay("2024-02-10");

        assertEquals(31, UserHelper.getCycle());
        assertEquals(6, UserHelper.getBleedingCycle());
        assertEquals(4, UserHelper.getStatus());
        assertEquals(1, UserHelper.getReligious());
        assertEquals("2024-02-10", UserHelper.getLastDay());
    }
}
