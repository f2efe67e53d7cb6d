/*
 * Lets the user mark or unmark period days on a swipeable month calendar and saves all changes in
 * one batch. Each month change builds a new GridView bound to a single EditPeriodCalendarAdapter,
 * works out the target year and month, and posts a load to a background handler; that handler
 * fills the adapter and posts notifyDataSetChanged back to the UI thread, and a local sync
 * broadcast triggers the same refresh. Day taps go to the adapter, which is given the savedDays
 * and removedDays lists, while needRecordDays collects the adapter's period days once for each
 * visited month. Saving writes all three lists through RecordDBManager, flags ShareContext for
 * reload, syncs the shown month and closes the screen.
 */
package com.zennora.sheday.ui.newrecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zennora.sheday.R;
import com.zennora.library.utils.DLog;
import com.zennora.sheday.ShareContext;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.analyse.AnalyseDataIntentService;
import com.zennora.sheday.entity.Day;
import com.zennora.sheday.proxy.DataSyncProxy;
import com.zennora.sheday.ui.main.BaseActivity;
import com.zennora.sheday.utils.DateUtils;
import com.zennora.sheday.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EditPeriodActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = EditPeriodActivity.class.getSimpleName();

    /**
     * Minimum horizontal fling distance in pixels, set in onCreate from 50dp; it is static, so all
     * instances share it.
     */
    private static int swipeThreshold = 0;

    private GestureDetector gestureDetector = null;
    private EditPeriodCalendarAdapter calendarAdapter = null;

    @InjectView(R.id.month_flipper)
    ViewFlipper mFlipper;

    private GridView gridView = null;

    /**
     * Number of months away from the base month, where 0 is the base month itself; it is static,
     * so instances share it, and rebuildCalendar and resetToToday set it back to 0.
     */
    private static int monthOffset = 0;

    /**
     * Year and 1-12 month the calendar was built from; moving between months changes only
     * monthOffset.
     */
    private int currentYear = 0;
    private int currentMonth = 0;
    private TextView monthText;
    private Handler uiHandler = new Handler();
    private String selectedDate;
    /**
     * savedDays and removedDays are the same list objects passed to every adapter built here, and
     * saving writes whatever they hold at that moment.
     */
    private List<Day> savedDays = new ArrayList<Day>();
    private List<Day> removedDays = new ArrayList<Day>();
    /**
     * Period days gathered by updateNeedRecordDays, with each day kept once as judged by contains.
     */
    private List<Day> needRecordDays = new ArrayList<>();
    /**
     * Month offsets whose period days have already been gathered into needRecordDays.
     */
    private Set<Integer> updatedMonths = new HashSet<>();
    private BizHandler bizHandler;
    private IntentFilter syncFilter;
    private BroadcastReceiver syncReceiver;
    private final int stepSize = 1;
    private final int baseOffset = 0;

    private TextView closeButton, dayText;

    /**
     * Converts an offset from the base month into a real year and 1-12 month, queues a load on
     * bizHandler, and asks the analysis service to work from that month with a step of +10 for
     * months after the base year-start or -10 otherwise.
     */
    private void requestMonthLoad(int monthOffset, int currentYear, int currentMonth) {
        int targetYear = 0;
        int searchMonth = 0;
        int stepSize = 0;
        // Worked examples with base month 11: offset 3 gives 14, so next year, month 2; offset 1
        // gives 12, a multiple of 12, so this year, month 12. With base month 3: offset -5 gives
        // -2, and since -2 / 12 is 0 and -2 % 12 is -2 in Java, the result is last year, month 10;
        // offset -3 gives 0, which is last year, month 12.
        searchMonth = (monthOffset + currentMonth);
        //search forward
        if (searchMonth > 0) {
            stepSize = 10;
            if (searchMonth % 12 == 0) {
                targetYear = currentYear + searchMonth / 12 - 1;
                searchMonth = 12;
            } else {
                targetYear = currentYear + searchMonth / 12;
                searchMonth = searchMonth % 12;
            }
        } else {//search backward
            stepSize = -10;
            targetYear = currentYear + searchMonth / 12 - 1;
            searchMonth = 12 + searchMonth % 12;
        }
        // Removing any load still in the queue means that fast repeated swipes end with only the
        // latest month being loaded.
        bizHandler.removeMessages(1);
        Message message = bizHandler.obtainMessage();
        message.arg1 = targetYear;
        message.arg2 = searchMonth;
        message.what = 1;
        message.sendToTarget();
        // The local stepSize set above is passed here, not the field with the same name.
        AnalyseDataIntentService.startActionAnalyseNext(SheDayApp.getInstance(), targetYear, searchMonth, stepSize);
    }

    /**
     * 保存当前显示月份的记录（处理上面日历加载）
     *
     * @param month 当前显示月份的偏移量
     */
    private void updateNeedRecordDays(int month) {
        // 每个月只处理一次
        if (!updatedMonths.contains(month)) {
            DLog.logInfo("lumo", "updateNeedRecordPreDay:" + month);
            // Called after each accepted day tap, so the days gathered are the adapter's period
            // days right after the first tap in that month; later taps in the same month add
            // nothing.
            List<Day> days = calendarAdapter.getPeriodDays();
            if (days != null && !days.isEmpty()) {
                for (Day day : days) {
                    if (!needRecordDays.contains(day)) {
                        needRecordDays.add(day);
                    }
                }
            }
            updatedMonths.add(month);
        }
    }

    /**
     * Builds the calendar for today's month on a fresh flipper page, following the same steps as
     * resetToToday except the title refresh, because setupHeader has already written today's
     * month.
     */
    private void rebuildCalendar() {
        Time time = new Time();
        time.setToNow();
        currentYear = time.year;
        // Time.month is 0-based, so 1 is added to get the 1-12 month used everywhere else.
        currentMonth = time.month + 1;
        monthOffset = 0;
        if (mFlipper.getChildCount() > 0) {
            mFlipper.removeAllViews();
        }
        calendarAdapter = new EditPeriodCalendarAdapter(this, monthOffset, currentYear, currentMonth);
        calendarAdapter.setAddedDays(savedDays);
        calendarAdapter.setRemovedDays(removedDays);
        mFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.calendar_reset));
        mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.calendar_reset));

        createGridView();
        gridView.setAdapter(calendarAdapter);
        requestMonthLoad(monthOffset, currentYear, currentMonth);
        mFlipper.addView(gridView);
    }

    /**
     * Each month page gets its own 7-column GridView; touches go to the gesture detector first,
     * and taps go to the day-click handler.
     */
    private void createGridView() {
        gridView = new GridView(this);
        gridView.setNumColumns(7);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setHorizontalScrollBarEnabled(false);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setVerticalSpacing(2);
        gridView.setHorizontalSpacing(2);
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the detector reports a handled fling on release, returning true stops the
                // grid from also treating that touch as a tap.
                return EditPeriodActivity.this.gestureDetector.onTouchEvent(event);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                //检查选中日期是否超了今天，超了则不给选
                Day clickedDay = calendarAdapter.getDay(position);
                // Calendar.set changes only the date fields and keeps the current clock time, so
                // today resolves to a moment no later than new Date() and can be selected, while
                // tomorrow falls after it and is refused with a toast.
                Calendar calendar = Calendar.getInstance();
                calendar.set(clickedDay.year, clickedDay.month - 1, clickedDay.day);
                Date clickedDate = calendar.getTime();
                Date currentDate = new Date();
                if (clickedDate.after(currentDate)) {
                    ToastUtils.showToast(SheDayApp.getInstance(), SheDayApp.getInstance().getString(R.string.edit_period_future_day));
                } else {

                    calendarAdapter.onDayClick(clickedDay);
                    // monthOffset here is the offset of the month on screen when the tap happens.
                    updateNeedRecordDays(monthOffset);
                }
            }
        });
        gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void setupHeader() {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DATE);
        // %tb formats the abbreviated month name for the default locale.
        String dateStr = String.format("%tb", date);
        monthText.setText(dateStr);
        dayText.setText(day + "");
        findViewById(R.id.left_p).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击回到当年当月当天
                resetToToday();

            }
        });
        dayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击回到当年当月当天
                resetToToday();
            }
        });
        // This listener is replaced in onCreate by the activity's onClick, whose left case also
        // finishes.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The sync proxy takes a 1 to 12 month.
     */
    private void syncSelectedMonth() {
        // Calendar.set followed by get normalises the adapter's month start before the 1-based
        // month is passed on.
        Day day = calendarAdapter.getMonthStart();
        Calendar calendar = Calendar.getInstance();
        calendar.set(day.year, day.month - 1, day.day);
        DataSyncProxy.sync(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                true, false);

    }

    /**
     * Shows the abbreviated name of the month the adapter currently displays, and does nothing
     * before the adapter exists.
     */
    public void refreshMonthTitle() {
        if (calendarAdapter != null) {
            Day day = calendarAdapter.getMonthStart();
            Calendar calendar = Calendar.getInstance();
            calendar.set(day.year, day.month - 1, day.day);
            String dateStr = String.format("%tb", calendar.getTime());
            monthText.setText(dateStr);

        }
    }

    /**
     * Returns to offset 0 for today's month with a new adapter and page and the reset animation;
     * the added and removed lists carry over, so unsaved edits survive the reset.
     */
    public void resetToToday() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        monthOffset = 0;

        if (mFlipper.getChildCount() > 0) {
            mFlipper.removeAllViews();
        }

        calendarAdapter = new EditPeriodCalendarAdapter(this, monthOffset, currentYear, currentMonth);
        calendarAdapter.setAddedDays(savedDays);
        calendarAdapter.setRemovedDays(removedDays);
        mFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.calendar_reset));
        mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.calendar_reset));

        createGridView();
        gridView.setAdapter(calendarAdapter);
        requestMonthLoad(monthOffset, currentYear, currentMonth);
        mFlipper.addView(gridView);
        refreshMonthTitle();
    }

    /**
     * Reuses the existing adapter on a new grid with the offset increased by one; the new grid is
     * appended and shown, then the old page at index 0 is removed so the flipper keeps a single
     * child.
     */
    public void enterNextMonth(View view) {
        createGridView();
        monthOffset++;
        calendarAdapter.setMonthOffset(monthOffset, currentYear, currentMonth);
        calendarAdapter.setAddedDays(savedDays);
        calendarAdapter.setRemovedDays(removedDays);
        gridView.setAdapter(calendarAdapter);
        requestMonthLoad(monthOffset, currentYear, currentMonth);
        mFlipper.addView(gridView, mFlipper.getChildCount());
        mFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
        mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
        mFlipper.showNext();
        mFlipper.removeViewAt(0);
        refreshMonthTitle();
    }

    /**
     * Mirrors enterNextMonth: with two children, showPrevious from index 0 wraps round to the last
     * child, which is the new grid, before the old page is removed.
     */
    public void enterPrevMonth(View view) {
        createGridView();
        monthOffset--;
        calendarAdapter.setMonthOffset(monthOffset, currentYear, currentMonth);
        calendarAdapter.setAddedDays(savedDays);
        calendarAdapter.setRemovedDays(removedDays);
        gridView.setAdapter(calendarAdapter);
        requestMonthLoad(monthOffset, currentYear, currentMonth);
        mFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
        mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
        mFlipper.addView(gridView, mFlipper.getChildCount());
        mFlipper.showPrevious();
        mFlipper.removeViewAt(0);
        refreshMonthTitle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.save:
                // Days in savedDays and in needRecordDays are written by the same call, and
                // removals are applied after all additions.
                DLog.logInfo("PeriodMonthProxy", "----------------------------------------------save");
                // save all clicked day to database
                for (Day day : savedDays) {
                    RecordDBManager.autoFillPrePeriodByHand(DateUtils.fromDay(day));
                }

                // 处理之前的记录
                for (Day day : needRecordDays) {
                    RecordDBManager.autoFillPrePeriodByHand(DateUtils.fromDay(day));
                }

                // if remove any day
                if (!removedDays.isEmpty()) {
                    for (Day day : removedDays) {
                        DLog.logInfo("PeriodMonthProxy", "------------------------------------------------------------------remove day:" + day.toString());
                        RecordDBManager.markPeriodCancelled(DateUtils.fromDay(day));
                    }
                }

                // data update
                ShareContext.getInstance().setNeedLoading(true);
                // sync data to service
                syncSelectedMonth();
                // The screen closes only after every write and the sync request have been issued.
                finish();
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_period);
        // Binding must run after setContentView so that month_flipper exists; rebuildCalendar
        // below relies on mFlipper.
        ButterKnife.inject(this, EditPeriodActivity.this);
        monthText = (TextView) findViewById(R.id.title);
        closeButton = (TextView) findViewById(R.id.left);
        dayText = (TextView) findViewById(R.id.date_day);
        setupHeader();
        // Month loads run on this background looper and results are posted back through uiHandler.
        // The thread is quit in onDestroy.
        HandlerThread handlerThread = new HandlerThread("EditPeriodActivity", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        bizHandler = new BizHandler(handlerThread.getLooper());
        closeButton.setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        Intent intent = getIntent();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                // Defaults to today in yyyy-MM-dd form when the extras carry no date; when there
                // are no extras at all, selectedDate stays null.
                selectedDate = b.getString("date", sdf.format(new Date()));
            }
        }

        // Converts 50dp to pixels; at a density of 3 this gives 150 px.
        swipeThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

        // 手势处理
        gestureDetector = new GestureDetector(this, new CalendarGestureListener());
        // rebuildCalendar needs bizHandler, which is created above, because it queues the first
        // month load.
        rebuildCalendar();

        syncFilter = new IntentFilter();
        syncFilter.addAction("com.zennora.sheday.sync.data.update");
        // After a data-sync broadcast, prepares the displayed month again on the background thread
        // and repaints only when prepare returns true.
        syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.zennora.sheday.sync.data.update".equals(intent.getAction())) {
                    bizHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean result = calendarAdapter.getAnalyseProxy().prepare(calendarAdapter.getMonthStart().year, calendarAdapter.getMonthStart().month);
                            DLog.logInfo("dawifi", "receive ACION_SYNC_DATA_UPDATE result:" + calendarAdapter.getMonthStart().year + "--" + calendarAdapter.getMonthStart().month + result);

                            if (result) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        calendarAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    });
                }

            }
        };
        // Registered with the application's LocalBroadcastManager and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(SheDayApp.getInstance()).registerReceiver(syncReceiver, syncFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(SheDayApp.getInstance()).unregisterReceiver(syncReceiver);
        // quitSafely lets messages that are already due finish and drops delayed ones; runnables
        // posted after this point are not run.
        bizHandler.getLooper().quitSafely();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SheDayApp.getInstance().trackScreen(this, EditPeriodActivity.class.getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * A fling that moves left by more than swipeThreshold pixels opens the next month, and one
     * that moves right opens the previous month; with a 150 px threshold, a fling from x=400 to
     * x=200 (a difference of 200) goes forward. Shorter flings return false and are left to the
     * grid.
     */
    private class CalendarGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1,
                               MotionEvent e2, float velocityX, float velocityY) {
            if ((e1.getX() - e2.getX()) > swipeThreshold) {
                //left
                enterNextMonth(null);
                return true;
            } else if ((e1.getX() - e2.getX()) < -swipeThreshold) {
                enterPrevMonth(null);
                return true;
            }
            return false;
        }
    }

    /**
     * Runs on the HandlerThread's looper: message 1 carries the year in arg1 and the 1-12 month in
     * arg2, loads that month into the adapter off the main thread, then posts the repaint to
     * uiHandler because adapter change notifications belong on the UI thread.
     */
    class BizHandler extends Handler {
        public BizHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int year = msg.arg1;
                    int month = msg.arg2;
                    DLog.logInfo("dawifi", "biz thread:" + year + "---" + month);
                    calendarAdapter.loadMonth(year, month);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            calendarAdapter.notifyDataSetChanged();
                        }
                    });
                    break;
            }
        }
    }

}
