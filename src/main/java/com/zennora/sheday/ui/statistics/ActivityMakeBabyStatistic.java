/*
 * Shows an estimate of the chance of pregnancy as a title and a bar chart of the last 30 days. The
 * title is set once in onCreate from AnalyseManager's probability. The chart is rebuilt in onStart
 * from the per-day Pregnant records. Each record becomes one bar whose colour and label depend on
 * its percent.
 */
package com.zennora.sheday.ui.statistics;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.zennora.sheday.R;
import com.zennora.library.utils.DLog;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.data.encyclopedia.AnalyseManager;
import com.zennora.sheday.ui.main.BaseActivity;
import com.zennora.sheday.ui.newrecord.data.Pregnant;

import java.util.ArrayList;
import java.util.List;

import me.wcy.chart.data.GridData;
import me.wcy.chart.view.BarChart;

public class ActivityMakeBabyStatistic extends BaseActivity {

    private BarChart chart;
    
    /**
     * The probability falls into three bands. For example, 0.2 reads as low, 0.45 as medium and
     * 0.7 as high.
     */
    private void updateTitle() {
        double prob = AnalyseManager.getPregnantProbability();
        String probStr;
        if (prob <= 0.3) {
            probStr = getString(R.string.make_baby_low);
        } else if (prob >= 0.3 & prob < 0.6) {
            probStr = getString(R.string.make_baby_medium);
        } else {
            probStr = getString(R.string.make_baby_high);
        }
        
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.make_baby_title)+":"+probStr);
    }
    
    /**
     * Builds one single-entry GridData per record, in the order the records come, then replaces
     * the chart's data.
     */
    private void loadChartData() {
        List<GridData> dataList = new ArrayList<GridData>();
        int preDays = 30;
        List<Pregnant> pregnants = AnalyseManager.getPregnantRecords(preDays);
        // With no records the chart still receives an empty list, which clears any earlier bars.
        if (pregnants != null && !pregnants.isEmpty()) {
            for (Pregnant preganant : pregnants) {
                
                // Percent of 0 or less gives the "none" bar, 1–29 the low bar, and 30 or more the
                // high bar. For example, 25 is drawn as low.
                if (preganant.getPercent() <= 0) {
                    dataList.add(new GridData(preganant.getDate(),
                            new GridData.Entry[]{new GridData.Entry(0xFFFFCFDF, getString(R.string.make_baby_bar_none), preganant.getPercent())}));
                } else if (preganant.getPercent() < 30) {
                    dataList.add(new GridData(preganant.getDate(),
                            new GridData.Entry[]{new GridData.Entry(0xFFBDF1EB, getString(R.string.make_baby_bar_low), preganant.getPercent())}));
                } else {
                    dataList.add(new GridData(preganant.getDate(),
                            new GridData.Entry[]{new GridData.Entry(0xFFE4D1F0, getString(R.string.make_baby_bar_high), preganant.getPercent())}));
                }
            }
        }
        DLog.logDebug("hua", "datalist size:"+dataList.size());
        chart.setDataList(dataList, true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_baby);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        chart = (BarChart) findViewById(R.id.chart);
        updateTitle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here rather than in onCreate rebuilds the chart each time the screen comes back
        // into view.
        loadChartData();
        SheDayApp.getInstance().trackScreen(this, ActivityMakeBabyStatistic.class.getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
