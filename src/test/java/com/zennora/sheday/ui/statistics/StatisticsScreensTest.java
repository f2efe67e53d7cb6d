/*
 * Robolectric tests of the statistics overview and the screens it opens. Before each test,
 * recordedDays stores a record for today with two symptom codes and two habit codes, and a
 * five-day period. Tests read card texts, list rows found by walking the view tree, or the numbers
 * a BarChart draws, captured by drawing the chart onto a canvas whose Robolectric shadow records
 * each drawText call. The overview fills its chart on a worker thread, so loadedChart polls the
 * range label while idling the main looper. Live threads named "statistic" are counted to check
 * that the overview's worker ends on destroy.
 */
package com.zennora.sheday.ui.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.analyse.MonthData;
import com.zennora.sheday.analyse.data.AnalyseDBHelper;
import com.zennora.sheday.analyse.data.MonthAnalyseData;
import com.zennora.sheday.ui.newrecord.RecordDBManager;
import com.zennora.sheday.ui.newrecord.UserHelper;
import com.zennora.sheday.ui.newrecord.data.Record;
import com.zennora.sheday.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

import java.util.Calendar;
import java.util.Date;

import me.wcy.chart.view.BarChart;

@RunWith(RobolectricTestRunner.class)
public class StatisticsScreensTest {

    /**
     * Start of the stored period, set in recordedDays; the chart tests look up the bar titled with
     * this date.
     */
    private Date periodStart;

    /**
     * Steps back on the calendar and rebuilds the date from year, 1-based month and day.
     * DAY_OF_YEAR rolls over the year, so 10 days before January 5 is December 26 of the year
     * before.
     */
    private static Date daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return DateUtils.toDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Today a headache and acne, water and a run; a five-day period ten to six days ago (from
     * January 2nd in the first days of a year, so that the chart of this year holds it).
     */
    @Before
    public void recordedDays() {
        // The overview test expects these settings back as "28 days" and "5 days".
        UserHelper.setCycle(28);
        UserHelper.setBleedingCycle(5);
        Record today = new Record();
        today.setDate(daysAgo(0).getTime());
        // Only today has symptom and habit codes, so each of the four is expected on exactly one
        // day in the sub-screens.
        today.setSymptom("401,402");
        today.setHabbies("1,2");
        RecordDBManager.saveOrUpdateRecord(today);

        periodStart = daysAgo(10);
        // Worked case: on January 5, ten days back is December 26, so the start becomes January 2
        // and the end January 6. The check uses months only, so any start in December while today
        // is in January is moved.
        if (DateUtils.getMonth(periodStart) == 12 && DateUtils.getCurrentMonth() == 1) {
            periodStart = DateUtils.toDate(DateUtils.getCurrentYear(), 1, 2);
        }
        Calendar end = Calendar.getInstance();
        end.setTime(periodStart);
        // Adding 4 days makes the end the fifth day, counting both ends, which is the "5" the bar
        // tests expect.
        end.add(Calendar.DAY_OF_YEAR, 4);
        RecordDBManager.setPeriodStart(periodStart);
        RecordDBManager.setPeriodEnd(end.getTime());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Looks the text up inside the given card, because every card uses the same title and text
     * ids.
     */
    private static String text(Activity screen, int cardId, int textId) {
        return text(screen.findViewById(cardId).findViewById(textId));
    }

    /**
     * The value shown in the list row with the given title.
     */
    private static String rowValue(View view, String title, int valueId) {
        // A row is a view with id container whose title text matches; the value id differs per
        // screen (value_text or value). The search is depth-first, the first match wins, and null
        // means no row has that title.
        if (view.getId() == R.id.container && title.equals(text(view.findViewById(R.id.title)))) {
            return text(view.findViewById(valueId));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String value = rowValue(((ViewGroup) view).getChildAt(i), title, valueId);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * Waits for the chart that the screen's worker thread builds.
     */
    private static BarChart loadedChart(ActivityStatistics screen) throws InterruptedException {
        // An empty range label is taken to mean the chart is not loaded yet. The loop waits up to
        // 500 rounds of 10 ms, about 5 s, and idles the main looper each round so that work posted
        // from the worker runs.
        TextView range = (TextView) screen.findViewById(R.id.radio_range);
        for (int i = 0; i < 500 && range.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the label is still empty after the wait.
        assertTrue(range.getText().length() > 0);
        return (BarChart) screen.findViewById(R.id.bar_chart);
    }

    /**
     * The number the chart draws over the bar titled with the given date.
     */
    private static String barValue(BarChart chart, Date begin) {
        // The chart is drawn onto a bitmap of its own size so that ShadowCanvas records every text
        // drawn, with its position.
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        String title = DateUtils.formatDate(begin);
        // Finds the bar's date title first, then takes any other text drawn at the same x as that
        // bar's value. Returns null if the title is not drawn or no other text shares its x.
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            if (drawn.getDrawnTextEvent(i).text.equals(title)) {
                float x = drawn.getDrawnTextEvent(i).x;
                for (int j = 0; j < drawn.getTextHistoryCount(); j++) {
                    // the same centre, up to float rounding (the bar's centre is summed in steps)
                    if (j != i && Math.abs(drawn.getDrawnTextEvent(j).x - x) < 0.01f) {
                        return drawn.getDrawnTextEvent(j).text;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Counts live threads named "statistic"; the close test compares against a count taken before,
     * so threads left over from other tests do not change the outcome.
     */
    private static int liveStatisticThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("statistic") && thread.isAlive()) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void overviewShowsTheCardsTheAveragesAndThisYearsPeriods() throws Exception {
        ActivityStatistics screen = Robolectric.buildActivity(ActivityStatistics.class).setup().get();

        assertEquals("Common symptoms", text(screen, R.id.cardViewSymptom, R.id.title));
        // Only today's record has symptoms, so the total is one day.
        assertEquals("Total  1 days", text(screen, R.id.cardViewSymptom, R.id.text1));
        assertEquals("Most frequent  Headache", text(screen, R.id.cardViewSymptom, R.id.text2));
        assertEquals("Pregnancy", text(screen, R.id.cardViewMiddle, R.id.title));
        // No record in this setup has a sex code, so the expected count is zero.
        assertEquals("Total  0 times", text(screen, R.id.cardViewMiddle, R.id.text1));
        assertEquals("Healthy habits", text(screen, R.id.cardViewHabit, R.id.title));
        assertEquals("Done  1 days", text(screen, R.id.cardViewHabit, R.id.text1));
        assertEquals("28 days", text(screen.findViewById(R.id.cycles_count_view)));
        assertEquals("5 days", text(screen.findViewById(R.id.days_count_view)));

        // This year's chart must draw a value over the bar titled with the period's start.
        assertNotNull(barValue(loadedChart(screen), periodStart));
    }

    @Test
    public void cardsOpenTheSymptomAndHabitScreens() throws Exception {
        ActivityStatistics screen = Robolectric.buildActivity(ActivityStatistics.class).setup().get();
        loadedChart(screen);
        // getNextStartedActivity takes started intents in order and removes each one, so the
        // second check reads the intent from the habit card.
        screen.findViewById(R.id.cardViewSymptom).performClick();
        assertEquals(ActivitySymptomStatistic.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.cardViewHabit).performClick();
        assertEquals(ActivityHabbitStatistic.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void symptomScreenCountsTheHeadacheOnce() {
        View list = Robolectric.buildActivity(ActivitySymptomStatistic.class).setup().get().findViewById(R.id.content_view);
        // Both recorded symptoms count one day; a listed symptom with no record shows "0 days".
        assertEquals("1 days", rowValue(list, "Headache", R.id.value_text));
        assertEquals("1 days", rowValue(list, "Acne", R.id.value_text));
        assertEquals("0 days", rowValue(list, "Lower back pain", R.id.value_text));
    }

    @Test
    public void habitScreenCountsEachHabit() {
        View list = Robolectric.buildActivity(ActivityHabbitStatistic.class).setup().get().findViewById(R.id.content_view);
        assertEquals("1 days", rowValue(list, "Drink water", R.id.value));
        assertEquals("1 days", rowValue(list, "Exercise", R.id.value));
        assertEquals("0 days", rowValue(list, "Healthy eating", R.id.value));
        assertEquals("0 days", rowValue(list, "Sleep", R.id.value));
    }

    @Test
    public void aPeriodsBarIsItsLengthInDays() throws Exception {
        ActivityStatistics screen = Robolectric.buildActivity(ActivityStatistics.class).setup().get();
        // The stored period spans five days, so its bar must read 5.
        assertEquals("5", barValue(loadedChart(screen), periodStart));
    }

    @Test
    public void withoutPeriodDaysTheChartShowsTheSettingsPeriod() throws Exception {
        int year = DateUtils.getCurrentYear();
        // For each month of this year up to the current one, an analysed month is stored whose
        // MonthData has only year and month set; the helper is opened and closed on each pass.
        for (int month = 1; month <= DateUtils.getCurrentMonth(); month++) {
            MonthData data = new MonthData();
            data.setYear(year);
            data.setMonth(month);
            MonthAnalyseData row = new MonthAnalyseData();
            row.setDate(DateUtils.getMonthKeyOffset(year, month, 0));
            row.setData(new Gson().toJson(data));
            AnalyseDBHelper helper = AnalyseDBHelper.getHelper(SheDayApp.getContext());
            helper.getMonthDataDao().createOrUpdate(row);
            helper.close();
        }
        // the setting is the period's last day
        Calendar lastDay = Calendar.getInstance();
        lastDay.setTime(periodStart);
        lastDay.add(Calendar.DAY_OF_YEAR, 4);
        // Stores the fifth day of the period, formatted by DateUtils, as the last-day setting.
        UserHelper.setLastDay(DateUtils.formatDate(lastDay.getTime()));

        ActivityStatistics screen = Robolectric.buildActivity(ActivityStatistics.class).setup().get();
        // Although the stored months carry only year and month, the bar for the period's start
        // must still read 5.
        assertEquals("5", barValue(loadedChart(screen), periodStart));
    }

    @Test
    public void closingTheOverviewEndsItsWorkerThread() throws Exception {
        // Live statistic threads before the screen opens.
        int before = liveStatisticThreads();
        ActivityController<ActivityStatistics> controller = Robolectric.buildActivity(ActivityStatistics.class).setup();
        // Waits for the chart so that the worker has run before the screen is closed.
        loadedChart(controller.get());
        controller.pause().stop().destroy();
        // A thread may need a moment to finish after destroy, so the count is polled up to 100
        // times, 10 ms apart, about 1 s.
        for (int i = 0; i < 100 && liveStatisticThreads() > before; i++) {
            Thread.sleep(10);
        }
        assertEquals(before, liveStatisticThreads());
    }

    @Test
    public void middleCardOpensThePregnancyChanceWithABarPerDay() {
        Record unprotected = new Record();
        unprotected.setDate(daysAgo(1).getTime());
        // Yesterday's record with sex code 303 is the only day with such a code in this test.
        unprotected.setSex(303);
        RecordDBManager.saveOrUpdateRecord(unprotected);
        ActivityStatistics screen = Robolectric.buildActivity(ActivityStatistics.class).setup().get();
        screen.findViewById(R.id.cardViewMiddle).performClick();
        // The intent the overview started is used to build the next screen, so that screen gets
        // whatever extras the overview put in it.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityMakeBabyStatistic.class.getName(), opened.getComponent().getClassName());

        ActivityMakeBabyStatistic chance = Robolectric.buildActivity(ActivityMakeBabyStatistic.class, opened).setup().get();
        assertTrue(text(chance.findViewById(R.id.title)).startsWith("Chance of pregnancy:"));
        // Yesterday's date must title a bar that has a value drawn at its centre.
        assertNotNull(barValue((BarChart) chance.findViewById(R.id.chart), daysAgo(1)));
    }
}
