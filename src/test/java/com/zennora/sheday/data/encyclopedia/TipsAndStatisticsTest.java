/*
 * Tests the tips, pregnancy chances and statistics computed from the user's records. Each test
 * saves hand-added Record rows and period starts through RecordDBManager, mostly counted back from
 * today with daysAgo. It then asks AnalyseManager or PushManager for a value, a list of items, or
 * articles compared by id. The @Before settings of a 28-day cycle and a 5-day period fix the
 * predicted starts that the expected values rely on.
 */
package com.zennora.sheday.data.encyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennora.sheday.data.encyclopedia.dao.Article;
import com.zennora.sheday.ui.newrecord.RecordDBManager;
import com.zennora.sheday.ui.newrecord.UserHelper;
import com.zennora.sheday.ui.newrecord.data.Pregnant;
import com.zennora.sheday.ui.newrecord.data.Record;
import com.zennora.sheday.ui.statistics.model.HabbitItem;
import com.zennora.sheday.ui.statistics.model.SymptomItem;
import com.zennora.sheday.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TipsAndStatisticsTest {

    @Before
    public void userWithA28DayCycleAnd5DayPeriod() {
        UserHelper.setCycle(28);
        UserHelper.setBleedingCycle(5);
    }

    /**
     * Counts back from today on a Calendar and then rebuilds the date from its fields, so only the
     * calendar day is passed on; Calendar months start at 0, hence the + 1 for DateUtils.toDate.
     */
    private static Date daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return DateUtils.toDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    private static Record record(Date date, int flow) {
        Record record = new Record();
        record.setDate(date.getTime());
        record.setFlow(flow);
        record.setAddByHand(true);
        return record;
    }

    /**
     * Walks from the older day to the newer one, both ends included, so (32, 23) saves ten
     * records; a null uhid leaves the Record's own default in place.
     */
    private static void flowDays(String uhid, int fromDaysAgo, int toDaysAgo, int flow) {
        for (int days = fromDaysAgo; days >= toDaysAgo; days--) {
            Record record = record(daysAgo(days), flow);
            if (uhid != null) {
                record.setUhid(uhid);
            }
            RecordDBManager.saveOrUpdateRecord(record);
        }
    }

    /**
     * Saves both a flow record for the day and the period-start mark for it.
     */
    private static void periodStartedDaysAgo(int days) {
        flowDays(null, days, days, 102);
        RecordDBManager.setPeriodStart(daysAgo(days));
    }

    private static List<Long> ids(List<Article> articles) {
        List<Long> ids = new ArrayList<>();
        for (Article article : articles) {
            ids.add(article.getId());
        }
        return ids;
    }

    @Test
    public void pregnancyChancePeaksFourteenDaysBeforeTheNextStart() {
        // With a start on 10 March and a 28-day cycle, the next start is 7 April, and the day
        // fourteen days before it is 24 March.
        Record start = record(DateUtils.toDate(2027, 3, 10), 102);
        RecordDBManager.saveOrUpdateRecord(start);
        RecordDBManager.setPeriodStart(DateUtils.toDate(2027, 3, 10));

        // the next start is April 7th
        assertEquals(0.36, AnalyseManager.getPregnantPercentByDate(DateUtils.toDate(2027, 3, 24)), 1e-9);
        // Neighbouring days fall away from the 0.36 peak: 0.30 the day before and 0.288 the day
        // after.
        assertEquals(0.30, AnalyseManager.getPregnantPercentByDate(DateUtils.toDate(2027, 3, 23)), 1e-9);
        assertEquals(0.288, AnalyseManager.getPregnantPercentByDate(DateUtils.toDate(2027, 3, 25)), 1e-9);
        // Day 5 lies before the start and gets 0.06; day 11 lies inside the period 10..14 and gets
        // 0.
        assertEquals(0.06, AnalyseManager.getPregnantPercentByDate(DateUtils.toDate(2027, 3, 5)), 1e-9);
        assertEquals(0, AnalyseManager.getPregnantPercentByDate(DateUtils.toDate(2027, 3, 11)), 1e-9);
    }

    @Test
    public void statisticsCountSymptomsAndHabitsFromTheirOwnColumns() {
        // the record screen's codes: 401 headache, 404 chest pain, 406 lower back; 1 water, 2 run,
        // 4 sleep early
        Record first = record(daysAgo(1), 0);
        // Each symptom code and each habit code appears in exactly one record, so every code used
        // counts 1 and every other item counts 0.
        first.setSymptom("401,404");
        first.setHabbies("2");
        RecordDBManager.saveOrUpdateRecord(first);
        Record second = record(daysAgo(2), 0);
        second.setSymptom("406");
        second.setHabbies("1,4");
        RecordDBManager.saveOrUpdateRecord(second);

        List<String> symptoms = new ArrayList<>();
        for (SymptomItem item : AnalyseManager.getSymptomItems()) {
            symptoms.add(item.getTitle() + " " + item.getValue());
        }
        // Both lists come in a fixed order of their own, not in the order of the codes saved, and
        // they include items with a count of zero.
        assertEquals(Arrays.asList("Cold 0", "Chest pain 1", "Headache 1", "Acne 0", "Lower back pain 1",
                "Bloating 0", "Vomiting 0"), symptoms);

        List<String> habits = new ArrayList<>();
        for (HabbitItem item : AnalyseManager.getHabbitItems()) {
            habits.add(item.getTitle() + " " + item.getValue());
        }
        assertEquals(Arrays.asList("Drink water 1", "Exercise 1", "Healthy eating 0", "Sleep 1"), habits);
    }

    @Test
    public void pregnancyListLeavesOutDaysWithoutSexEntered() {
        // Both days have records, but only the one with a sex value is listed; its date is
        // expected exactly as DateUtils.formatDate writes it.
        RecordDBManager.saveOrUpdateRecord(record(daysAgo(1), 102));
        Record unprotected = record(daysAgo(2), 0);
        unprotected.setSex(303);
        RecordDBManager.saveOrUpdateRecord(unprotected);

        List<Pregnant> list = AnalyseManager.getPregnantRecords(30);
        assertEquals(1, list.size());
        assertEquals(DateUtils.formatDate(daysAgo(2)), list.get(0).getDate());
    }

    @Test
    public void recommendsPeriodArticlesDuringThePeriod() {
        // A start two days ago puts today on the third day of the five-day period.
        periodStartedDaysAgo(2);
        assertTrue(PushManager.isInCycleWindow());

        List<Long> ids = ids(PushManager.getRecommendArticles(20));
        assertTrue(ids.toString(), ids.contains(1L));
        // neither the between-periods nor the fertile-window tip
        assertFalse(ids.toString(), ids.contains(6L));
        assertFalse(ids.toString(), ids.contains(5L));
    }

    @Test
    public void recommendsTheCountdownTipTheDayBeforeTheNextPeriod() {
        // A start 27 days ago with a 28-day cycle puts the next start tomorrow, and today is past
        // the five-day period.
        periodStartedDaysAgo(27);
        assertFalse(PushManager.isInCycleWindow());
        assertEquals(1, PushManager.getDaysUntilNextPeriod());
        assertTrue(ids(PushManager.getRecommendArticles(20)).contains(7L));
    }

    @Test
    public void cycleIsIrregularOnlyWhenThePeriodRunsLong() {
        periodStartedDaysAgo(2);
        RecordDBManager.saveOrUpdateRecord(record(daysAgo(5), 0));
        // Besides the current start, a ten-day run of flow from 32 to 23 days ago makes both
        // checks true.
        flowDays(null, 32, 23, 102);
        assertTrue(PushManager.isPeriodLengthIrregular());
        assertTrue(PushManager.isIrregularCycle());

        // Deleting the five newer days leaves a five-day run, 32 to 28 days ago, the same as the
        // set period length, and both checks turn false.
        for (int days = 27; days >= 23; days--) {
            RecordDBManager.deleteRecordByDate(daysAgo(days));
        }
        assertFalse(PushManager.isPeriodLengthIrregular());
        assertFalse(PushManager.isIrregularCycle());
    }

    @Test
    public void lightFlowIsJudgedOnTheUsersOwnConsecutiveDays() {
        periodStartedDaysAgo(2);
        // The user's own runs are 32 to 28 days ago and 42 to 41 days ago; the five days from 47
        // to 43 days ago belong to another uhid.
        flowDays(null, 32, 28, 102);
        flowDays(null, 42, 41, 101);
        flowDays("someone-else", 47, 43, 102);

        assertTrue(PushManager.hasLightRecentFlow());
    }

    @Test
    public void inTimeArticlesMatchTheUsersModeExactly() {
        // A single record for today with a cramps value must yield article 9 and nothing else.
        Record cramps = record(daysAgo(0), 0);
        cramps.setCramps(201);
        RecordDBManager.saveOrUpdateRecord(cramps);

        assertEquals(Arrays.asList(9L), ids(PushManager.getInTimeArticles(-1)));
    }
}
