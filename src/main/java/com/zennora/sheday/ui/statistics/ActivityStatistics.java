/*
 * Shows the statistics screen: three summary cards that each open a detail screen, the average
 * cycle and period lengths, and a bar chart of past periods. onCreate binds the views and starts a
 * background HandlerThread, whose handler must exist before onStart posts the chart job to it.
 * That job reads the menstrual records off the main thread, turns each period into one bar, and
 * posts the finished list back through mainHandler. Only the code run through mainHandler touches
 * the chart and the range text. onDestroy quits the background thread's looper.
 */
package com.zennora.sheday.ui.statistics;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.data.encyclopedia.AnalyseManager;
import com.zennora.sheday.ui.main.BaseActivity;
import com.zennora.sheday.ui.newrecord.UserHelper;
import com.zennora.sheday.ui.newrecord.RecordAnalyseManager;
import com.zennora.sheday.ui.newrecord.data.Menstrual;
import com.zennora.sheday.ui.statistics.views.BaseCardView;
import com.zennora.sheday.ui.statistics.views.CardViewData;
import com.zennora.sheday.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.wcy.chart.data.GridData;
import me.wcy.chart.view.BarChart;

public class ActivityStatistics extends BaseActivity {

    private BaseCardView symptomCard;
    private BaseCardView middleCard;
    private BaseCardView habitCard;
    private TextView cyclesCountView;
    private TextView daysCountView;
    private BarChart barChart;
    private TextView rangeText;
    /**
     * Created by the field initializer on the thread that builds the activity, the main thread, so
     * anything posted here runs where views may be changed.
     */
    private Handler mainHandler = new Handler();
    /**
     * Set in onCreate to a handler on the background "statistic" thread and null before that;
     * loadChartData depends on it.
     */
    private Handler workHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);


        symptomCard = (BaseCardView) findViewById(R.id.cardViewSymptom);
        middleCard = (BaseCardView) findViewById(R.id.cardViewMiddle);
        habitCard = (BaseCardView) findViewById(R.id.cardViewHabit);
        rangeText = (TextView) findViewById(R.id.radio_range);


        symptomCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ActivityStatistics.this, ActivitySymptomStatistic.class);
                startActivity(intent);
            }
        });


        middleCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityStatistics.this, ActivityMakeBabyStatistic.class));
            }
        });

        habitCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ActivityStatistics.this, ActivityHabbitStatistic.class);
                startActivity(intent);
            }
        });


        cyclesCountView = (TextView) findViewById(R.id.cycles_count_view);
        daysCountView = (TextView) findViewById(R.id.days_count_view);

        // Both labels use the same fmt_days format string: the first shows the cycle length and
        // the second the period length, both read once when the screen is created.
        cyclesCountView.setText(getString(R.string.fmt_days, AnalyseManager.getCycleLength()));
        daysCountView.setText(getString(R.string.fmt_days, AnalyseManager.getPeriodLength()));


        barChart = (BarChart) findViewById(R.id.bar_chart);


        // Background priority keeps the chart job from competing with UI work, and the looper is
        // started here so that getLooper below returns a live looper.
        HandlerThread t = new HandlerThread("statistic", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        t.start();
        workHandler = new Handler(t.getLooper());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ends the "statistic" thread; a chart still queued is dropped with the screen
        workHandler.getLooper().quit();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Cards are rebound on every onStart, so data changed while this screen was stopped, for
        // example from a detail screen, shows when the user returns.
        CardViewData cardDataSymptom = AnalyseManager.getSymptomCardData();
        CardViewData cardDataPregnancy = AnalyseManager.getPregnancyCardData();
        CardViewData cardDataHabbit = AnalyseManager.getHabbitCardData();
        symptomCard.bindData(cardDataSymptom);
        middleCard.bindData(cardDataPregnancy);
        habitCard.bindData(cardDataHabbit);

        // Runs on each onStart, and each run builds a new list and replaces the whole chart data
        // set, so repeated starts do not add duplicate bars.
        loadChartData();

        SheDayApp.getInstance().trackScreen(this,ActivityStatistics.class.getSimpleName());

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void loadChartData() {


        // The record reading and bar building run on the background thread, so a long record list
        // does not block the main thread.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<GridData> gridDataList = new ArrayList<>();
                List<Menstrual> list = RecordAnalyseManager.getMenstrualRecords();
                // This add goes into the list returned by getMenstrualRecords, so that list must
                // accept additions when it is empty.
                if (list.isEmpty()) {
                    // nothing recorded yet: build one period from the saved settings
                    Menstrual menstrual = new Menstrual();
                    Date lastBegin = DateUtils.parseDate(UserHelper.getLastDay());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(lastBegin);
                    // Moves back from the saved last period day by the period length, plus one
                    // day, as AnalyseManager.getReferDate does. Example: length 3 gives a start
                    // two days before that day.
                    calendar.add(Calendar.DAY_OF_YEAR, -UserHelper.getBleedingCycle() + 1);
                    lastBegin = calendar.getTime();
                    // The end date is the period's last day, so a length of 5 puts the end four
                    // days after the begin date.
                    calendar.add(Calendar.DAY_OF_YEAR, UserHelper.getBleedingCycle() - 1);
                    Date lastEnd = calendar.getTime();
                    menstrual.setBeginDate(DateUtils.formatDate(lastBegin));
                    menstrual.setEndDate(DateUtils.formatDate(lastEnd));
                    list.add(menstrual);
                }
                if (list != null && !list.isEmpty()) {
                    for (Menstrual menstrual : list) {
                        // Each period becomes a single bar of one entry, all in the same color,
                        // with an empty text and a height equal to the period's day count.
                        GridData.Entry[] entrys = new GridData.Entry[1];
                        int red = 0xfffe6b8e;
                        String text = "";
                        // The end date is the period's last day, so the bar height (its days)
                        // is one more than daysBetween(end, begin).
                        int total = (int) DateUtils.daysBetween(DateUtils.parseDate(menstrual.getEndDate()), DateUtils.parseDate(menstrual.getBeginDate())) + 1;
                        entrys[0] = new GridData.Entry(red, text, total);
                        // The bar is keyed by the period's begin date string, in the order the
                        // records were returned.
                        GridData gridData = new GridData(menstrual.getBeginDate(), entrys);
                        gridDataList.add(gridData);
                    }
                }
                // The chart and text updates are posted back to the main thread, because views may
                // only be changed there.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        barChart.setDataList(gridDataList,true);
                        // The text is "(" plus the present label, the average label and ")"; the
                        // two spans color the opening parenthesis and everything from the start of
                        // the average label to the end, leaving the present label in its default
                        // color.
                        String text = "(" +
                                ActivityStatistics.this.getString(R.string.text_change_of_at_present) +
                                ActivityStatistics.this.getString(R.string.text_change_average_previous) +
                                ")";
                        SpannableString spannableString = new SpannableString(text);
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#91929a")),
                                0,
                                1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The start index is the length of "(" plus the present label, which is
                        // exactly where the average label begins inside text; the end index covers
                        // the closing parenthesis too.
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#91929a")),
                                ("(" + ActivityStatistics.this.getString(R.string.text_change_of_at_present)).length(),
                                text.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        rangeText.setText(spannableString);
                    }
                });
            }
        });
    }

}
