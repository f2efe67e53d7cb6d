/*
 * Shows a swipeable month calendar with a record panel for the chosen day. A ViewFlipper holds one
 * GridView page at a time, fed by a CalendarAdapter built from the current year and month plus
 * monthOffset. Month data loads on a background HandlerThread through BizHandler, and results are
 * handed back to the UI thread through uiHandler. A local broadcast for a data sync reloads the
 * shown month the same way. Swipes, the today label and grid taps rebuild the adapter or refill
 * the record panel. The thread and the receiver are released in onDestroy.
 */
package com.zennora.sheday.ui.statistics;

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
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zennora.sheday.R;
import com.zennora.analytics.WkAnalyticsAgent;
import com.zennora.library.utils.DLog;
import com.zennora.sheday.ShareContext;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.analyse.AnalyseDataIntentService;
import com.zennora.sheday.entity.Day;
import com.zennora.sheday.tool.CalendarAdapter;
import com.zennora.sheday.ui.main.BaseActivity;
import com.zennora.sheday.ui.statistics.views.RecordView;

import java.util.Calendar;
import java.util.Date;

public class ActivityMonthAnalyse extends BaseActivity{
    private final String tag = ActivityMonthAnalyse.class.getSimpleName();  
    private GestureDetector gestureDetector = null;   
    private CalendarAdapter calendarAdapter = null;   
    private ImageView backButton;
    private TextView dayText;
    private TextView monthText;
    private GridView gridView = null;   
    /**
     * Static, so the value is shared by every instance of this activity. initCalendar and
     * backToToday reset it to 0.
     */
    private static int monthOffset = 0;// month forward or backward number. 
    private int currentYear = 0;   
    private int currentMonth = 0;   
    /**
     * Minimum horizontal fling distance in pixels, set to 50dp in onCreate. At density 2 this is
     * 100px.
     */
    private static int swipeThreshold;
    @InjectView(R.id.flipper)
    ViewFlipper mFlipper; 
    private Handler uiHandler = new Handler();
    private int year;
    private RecordView recordView;
    private int month;
    private int day;
    private IntentFilter filter;
    private BroadcastReceiver receiver;
    /**
     * What value for the background handler's month-load message.
     */
    private final int MSG_UPDATE_PROXY = 1;

    /**
     * Fills the header from the current date. Month is made 1-based, and the title shows the
     * locale's short month name via "%tb". It also loads today's records into the record panel.
     */
    private void initViews() {
        Calendar cal = Calendar.getInstance();
        Date date = new Date();
        cal.setTime(date);
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH)+1;
        day = cal.get(Calendar.DATE);
        DLog.logDebug("hua", "month analyse:"+month+"  "+year);
        String monthName = String.format("%tb", date);
        monthText.setText(monthName);
        dayText.setText(String.valueOf(day));
        dayText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                backToToday();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        
        findViewById(R.id.today_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                backToToday();
            }
        });
        recordView.reloadItems(new Date());
    }

    /**
     * Rebuilds the flipper with a single page for the current month at offset 0, using a reset
     * animation instead of a slide.
     */
    public void backToToday() {
        WkAnalyticsAgent.onEvent("check_calendar_backtotoday");
        SheDayApp.getInstance().trackEvent("check_calendar_backtotoday");
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        currentYear = cal.get(Calendar.YEAR);
        currentMonth = cal.get(Calendar.MONTH)+1;
        monthOffset = 0;
        if(this.mFlipper.getChildCount() > 0){   
            mFlipper.removeAllViews();   
         }
        initGridView();
        // The adapter must exist before loadAnalyseData, because that call sends the current
        // calendarAdapter to the background handler.
        calendarAdapter = new CalendarAdapter(this,monthOffset,currentYear,currentMonth);
        this.mFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.calendar_reset));
        this.mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.calendar_reset));
        loadAnalyseData(monthOffset,currentYear,currentMonth,false);
        gridView.setAdapter(calendarAdapter);   
        mFlipper.addView(gridView);
        updateMonthLabel();
    }
    
    private BizHandler bizHandler;
    
    /**
     * Views are bound before initViews uses them. bizHandler and gestureDetector are created
     * before initCalendar, because it queues a load on bizHandler and its grid forwards touches to
     * gestureDetector.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_month_analyse);
        ButterKnife.inject(this,this);
        backButton = (ImageView) findViewById(R.id.head_left_btn);
        dayText = (TextView) findViewById(R.id.day);
        monthText = (TextView) findViewById(R.id.title);
        recordView = (RecordView) findViewById(R.id.record_view);
        initViews();
        // Background thread for month and record loading, quit in onDestroy.
        HandlerThread thread = new HandlerThread("ActivityMonthAnalyse",Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        bizHandler = new BizHandler(thread.getLooper());
        
        swipeThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        gestureDetector = new GestureDetector(this,new CalendarGestureListener());   
        
        initCalendar();
        // Listens for the sync update action on the local broadcast manager, which is registered
        // below and unregistered in onDestroy.
        filter = new IntentFilter();
        filter.addAction("com.zennora.sheday.sync.data.update");
        receiver = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // Re-prepares the analyse data for the month now shown, off the UI thread.
                // Redrawing the grid is then posted back to the UI thread.
                bizHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean reloadRet = calendarAdapter.getAnalyseProxy().prepare(calendarAdapter.getMonthStart().year, calendarAdapter.getMonthStart().month);
                        DLog.logDebug("dawifi","------update:"+calendarAdapter.getMonthStart().year+"..."+calendarAdapter.getMonthStart().month+"----"+reloadRet);
                        DLog.logDebug("dawifi","update:"+calendarAdapter.getMonthStart().year+"..."+calendarAdapter.getMonthStart().month);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                calendarAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        };
        LocalBroadcastManager.getInstance(SheDayApp.getInstance()).registerReceiver(receiver, filter);
    }

    /**
     * Turns a base year and month plus an offset into a real year and month, then queues the month
     * load and starts the analyse service. For example, January plus offset -1 gives _current 0,
     * which becomes December of the previous year. March plus 10 gives 13, which becomes January
     * of the next year. An exact multiple of 12 maps to December of the year before.
     */
    private void loadAnalyseData(int current,int year,int month,boolean prev) {
        ShareContext.getInstance().setNeedLoading(true);
        int _current = month + current;
        if(_current > 0) {
            if(_current % 12 == 0) {
                year = year + _current/12 -1;
                month = 12;
            } else {
                year = year + _current/12;
                month = (_current%12);
            }
        } else {
            year = year + _current/12 - 1;
            month = 12 + _current%12;
        }
        // The sign flips when moving backward, so the service receives -5 for a previous-month
        // swipe.
        int offset = 5;
        if (prev) {
            offset = -offset;
        }
        // Drops any load still queued for a page already swiped past, so only the newest request
        // runs.
        bizHandler.removeMessages(MSG_UPDATE_PROXY);
        bizHandler.obtainMessage(MSG_UPDATE_PROXY, year, month, calendarAdapter)
        .sendToTarget();
        DLog.logDebug("dawifi","---------------------enter analyse:"+year+"...."+month+" "+offset);
        AnalyseDataIntentService.startActionAnalyseNext(SheDayApp.getInstance(), year, month, offset);
    }

    /**
     * Sets the starting month from the clock. Time.month is 0-based, hence the +1. It builds the
     * first flipper page with its adapter and queues its data load.
     */
    private void initCalendar(){
        Time time = new Time();   
        time.setToNow();   
        currentYear = time.year;   
        currentMonth = time.month + 1; 
        monthOffset = 0;
       if(this.mFlipper.getChildCount() > 0){
          mFlipper.removeAllViews();   
       }
       calendarAdapter = new CalendarAdapter(this,monthOffset,currentYear,currentMonth); 
      this.mFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.calendar_reset));   
      this.mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.calendar_reset));
      initGridView();
      gridView.setAdapter(calendarAdapter);     
      loadAnalyseData(monthOffset,currentYear,currentMonth,false);
      mFlipper.addView(gridView);
    }
    
    /**
     * Creates a fresh seven-column page each time. Each month change therefore gets its own
     * GridView, which is added to the flipper.
     */
    private void initGridView() {   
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
            public boolean onTouch(View v, MotionEvent event) {   
               // Touches go to the gesture detector, and its fling result decides whether the grid
               // treats the event as consumed.
               return gestureDetector.onTouchEvent(event);   
            }   
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                WkAnalyticsAgent.onEvent("check_calendar_click");
                SheDayApp.getInstance().trackEvent("check_calendar_click");
                // Selecting a day marks it in the adapter, hides the record panel while its items
                // are filled on the background thread, and shows and refreshes the panel on the UI
                // thread afterwards.
                final Day day = calendarAdapter.getDay(position);
                calendarAdapter.setSelectedDay(day);
                calendarAdapter.notifyDataSetChanged();
                
                recordView.setVisibility(View.INVISIBLE);
                bizHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        Calendar cal = Calendar.getInstance();
                        // Day.month is 1-based and Calendar months are 0-based, hence the -1. The
                        // time of day is left as the current time.
                        cal.set(day.year,day.month-1, day.day);
                        recordView.fillItems(cal.getTime());
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                recordView.setVisibility(View.VISIBLE);
                                recordView.refresh();
                            }
                        });
                    }
                });
            }
        });
        gridView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));   
    }   
    
    /**
     * Runs on the HandlerThread created in onCreate, so month loading here stays off the UI
     * thread.
     */
    class BizHandler extends Handler {

        public BizHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {
            DLog.logDebug(tag, "BizHandler handleMessage:"+msg.what);
            switch (msg.what) {
                case MSG_UPDATE_PROXY:
                    int year = msg.arg1;
                    int month = msg.arg2;
                    // the adapter of the page that asked, even when a swipe has replaced it since
                    final CalendarAdapter adapter = (CalendarAdapter) msg.obj;
                    DLog.logDebug("hua", "------------MSG_UPDATE_PROXY:"+year+"--"+month);
                    // Loads the month into the adapter carried by the message. It then clears the
                    // shared loading flag set in loadAnalyseData and posts a redraw to the UI
                    // thread.
                    adapter.loadMonth(year, month);
                    ShareContext.getInstance().setNeedLoading(false);
                    uiHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    }
  /**  
   * 重写touch事件实现类，监听手势操作。  
   */    
  private class CalendarGestureListener extends GestureDetector.SimpleOnGestureListener {   
      /**
       * A leftward drag longer than swipeThreshold moves to the next month, and a rightward one to
       * the previous month. With a threshold of 100px, a drag from x 300 to x 150 gives 150 and
       * moves forward. Smaller drags are not consumed.
       */
      @Override   
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {   
          boolean isFling = false;   
          //核心代码，实现界面切换正要and反聬。   
           if(e1.getX() - e2.getX() > swipeThreshold ){   
               WkAnalyticsAgent.onEvent("check_calendar_slide");
               SheDayApp.getInstance().trackEvent("check_calendar_slide");
               enterNextMonth(null);   
               isFling = true;   
           }else if(e1.getX() - e2.getX() < -swipeThreshold ){   
               WkAnalyticsAgent.onEvent("check_calendar_slide");
               SheDayApp.getInstance().trackEvent("check_calendar_slide");
               enterPrevMonth(null);   
               isFling = true;   
            }
            return isFling;   
        }   
    }

    /**
     * Takes the title from the adapter's month start rather than from the counters, so it always
     * matches the page just built.
     */
    public void updateMonthLabel() {
        if (calendarAdapter != null) {
            Day showMonth = calendarAdapter.getMonthStart();
            Calendar cal = Calendar.getInstance();
            cal.set(showMonth.year, showMonth.month-1, showMonth.day);
            String monthName = String.format("%tb", cal.getTime());
            monthText.setText(monthName);
        }
    }
    
    /**  
    * 进入下一个月  
    *   
    * @param v  
    */    
    public void enterNextMonth(View v){    
        // Adds the new page after the current one, slides it in from the right, then removes the
        // old page at index 0 so the flipper is back to one child.
        initGridView();
        monthOffset++;   
        calendarAdapter = new CalendarAdapter( this,monthOffset,currentYear,currentMonth);   
        loadAnalyseData(monthOffset,currentYear,currentMonth,false);   
        gridView.setAdapter(calendarAdapter);      
        mFlipper.addView(gridView,mFlipper.getChildCount());   
        mFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));   
        mFlipper.setOutAnimation( AnimationUtils.loadAnimation(this, R.anim.push_left_out));   
        mFlipper.showNext();   
        mFlipper.removeViewAt(0);  
        updateMonthLabel();
    }   
     
    /**  
    * 进入上一个月  
    * @param v  
    */    
    public void enterPrevMonth(View v){    
        // Same as enterNextMonth but with offset minus one, the previous-direction flag for the
        // load, and the opposite slide animations.
        initGridView();
        monthOffset--;   
        calendarAdapter = new CalendarAdapter( this,monthOffset,currentYear,currentMonth);   
        loadAnalyseData(monthOffset,currentYear,currentMonth,true);   
        gridView.setAdapter(calendarAdapter);   
        mFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));   
        mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));   
        mFlipper.addView(gridView,mFlipper.getChildCount());    
        mFlipper.showPrevious();   
        mFlipper.removeViewAt(0);   
        updateMonthLabel();
    }
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(SheDayApp.getInstance()).unregisterReceiver(receiver);
        // quitSafely lets messages already due finish before the background looper stops.
        bizHandler.getLooper().quitSafely();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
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
        SheDayApp.getInstance().trackScreen(this, ActivityMonthAnalyse.class.getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
}
