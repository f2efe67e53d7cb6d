/*
 * Runs the app's main screen: a two-page pager (Main and Mine) driven by bottom tabs, plus a
 * record button that opens RecordActivity for a result that may lead to a rate-us prompt. onCreate
 * wires the views, then starts background threads for user sync and device registration, a silent
 * update check whose outcome is read back eight seconds later to badge the Mine tab, and data
 * analysis once the welcome flow is done. A language-change broadcast makes the activity finish
 * and relaunch itself. On each onStart it shows the welcome or setup-info dialog, using a flag in
 * ShareContext so a second one is not stacked on top.
 */
package com.zennora.sheday.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.connect.supportlib.utils.SystemInfo;
import ezy.ui.view.BadgeButton;
import com.zennora.sheday.R;
import com.zennora.analytics.WkAnalyticsAgent;
import com.zennora.library.utils.DLog;
import com.zennora.serverapi.binddevice.DevReqBean;
import com.zennora.serverapi.binddevice.InitDevApi;
import com.zennora.sheday.ShareContext;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.analyse.AnalyseDataIntentService;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.lib.autoupdater.SilentCheckUpdateListener;
import com.zennora.sheday.lib.autoupdater.UpdateFormat;
import com.zennora.sheday.lib.autoupdater.UpdateManager;
import com.zennora.sheday.lib.autoupdater.UpdateOptions;
import com.zennora.sheday.lib.autoupdater.UpdatePeriod;
import com.zennora.sheday.rateus.RateUsDialog;
import com.zennora.sheday.rateus.RateUsHelper;
import com.zennora.sheday.serverapi.login.LoginApi;
import com.zennora.sheday.ui.newrecord.RecordActivity;
import com.zennora.sheday.ui.newrecord.UserHelper;
import com.zennora.sheday.ui.newrecord.data.User;
import com.zennora.sheday.ui.setup.DialogSetupInfo;
import com.zennora.sheday.ui.setup.DialogWelcome;

/**
 * Implements OnClickListener so that one handler in onClick serves the main tab, the mine tab, the
 * plus button and the plus-guide animation.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private SectionsPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TextView mainTab;
    private ImageView plusIcon;
    private BadgeButton mineTab;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread; it is used for the delayed update-badge check.
     */
    private Handler uiHandler = new Handler();
    /**
     * Only page selection matters here: each newly selected page is reported as a screen view.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            reportPageView();
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };
    private LottieAnimationView plusAnimation;

    public MainActivity() {
    }

    /**
     * Uses the adapter's page title as the screen name, so position 0 reports "Main" and position
     * 1 reports "Mine".
     */
    private void reportPageView() {
        int position = viewPager.getCurrentItem();
        String pageId = pagerAdapter.getPageTitle(position).toString();
        SheDayApp.getInstance().trackScreen(this, pageId);
    }

    /**
     * Index 0 highlights the Main tab and index 1 highlights the Mine tab, and each resets the
     * other tab to its normal icon and grey text; any other index, such as the 2 passed when the
     * plus button is tapped, matches no case and leaves both tabs as they were.
     */
    private void updateTabStyles(int index) {
        Resources resources = getResources();
        switch (index) {
            case 0:
                mainTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_main_selected, 0, 0);
                mainTab.setTextColor(resources.getColor(R.color.tab_selected));
                mineTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_mine_normal, 0, 0);
                mineTab.setTextColor(Color.parseColor("#91929a"));
                break;
            case 1:
                mainTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_main_normal, 0, 0);
                mainTab.setTextColor(Color.parseColor("#91929a"));
                mineTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_mine_selected, 0, 0);
                mineTab.setTextColor(resources.getColor(R.color.tab_selected));
                // Opening the Mine tab hides any new-version badge that checkForUpdates has shown.
                mineTab.setBadgeVisible(false);
                break;
        }
    }

    /**
     * Runs LoginApi.syncUser on a new thread unless the user is logged in and no sync is pending;
     * a logged-out user still reaches the union id check and can be synced.
     */
    private void syncUserFromServer() {
        boolean loggedIn = PrefHelper.isLoggedIn();
        DLog.logInfo("api", "login:" + loggedIn);
        if (loggedIn && !PrefHelper.isUserSyncNeeded()) {
            return;
        }

        String unionid = PrefHelper.getUnionId();
        // Without a stored union id nothing is started.
        if (TextUtils.isEmpty(unionid)) {
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The current user is read on the worker thread when the sync runs, not when the
                // thread is created.
                LoginApi.syncUser(UserHelper.getCurrentUser());
            }
        });
        thread.start();
    }

    /**
     * Registers the device only for a logged-in user who has no stored device id yet; the call
     * runs on a new thread.
     */
    private void syncDeviceId() {
        if (!PrefHelper.hasDeviceId() && PrefHelper.isLoggedIn()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    DevReqBean devBean = InitDevApi.initDevice(SheDayApp.getInstance());
                    // A null result stores nothing, so hasDeviceId stays false and the next
                    // onCreate tries again.
                    if (null != devBean) {
                        PrefHelper.setDeviceId(devBean.getDhid());
                    }
                }
            });
            thread.start();
        }

    }

    private void checkForUpdates() {
        // Clearing the flag first means the delayed check below only sees a new version that is
        // reported after this reset.
        ShareContext.getInstance().setNewVersionFound(false);
        UpdateManager updateManager = new UpdateManager(this);
        // The result is not returned here; the delayed runnable below reads it from ShareContext
        // instead.
        updateManager.check(this,
                new UpdateOptions
                        .Builder(this)
                        .checkUrl("")
                        .updateFormat(UpdateFormat.JSON)
                        .updatePeriod(new UpdatePeriod(1))
                        .checkPackageName(false).build(),
                new SilentCheckUpdateListener());
        // show a badge on the mine tab once the silent check has found a new version
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check runs once, so if the update check has not set the flag within 8000 ms,
                // no badge appears during this run.
                if (ShareContext.getInstance().hasNewVersion()) {
                    mineTab.setBadgeVisible(true);
                    mineTab.invalidate();
                }
            }
        }, 8000);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
     * because unregistering a receiver that was never registered throws.
     */
    private void registerLanguageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("wifi.intent.action.LANGUAGE_CHANGED");
        this.registerReceiver(languageReceiver, filter);
    }

    private void unregisterLanguageReceiver() {
        this.unregisterReceiver(languageReceiver);
    }

    private BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("wifi.intent.action.LANGUAGE_CHANGED")) {
                // Finishes this instance and starts a fresh MainActivity so that all views are
                // inflated again; FLAG_ACTIVITY_NEW_TASK is needed because the start goes through
                // the application context rather than through an activity.
                finish();
                Intent newActivity = new Intent();
                newActivity.setClassName(SheDayApp.getInstance(), MainActivity.class.getName());
                newActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SheDayApp.getInstance().startActivity(newActivity);
            }
        }
    };

    /**
     * Shows at most one first-run dialog at a time: DialogWelcome until the welcome flow is done,
     * then DialogSetupInfo for as long as the current user is not initialized.
     */
    public void showInitDialog() {
        // The flag is cleared in onCreate and when the setup dialog is dismissed, so repeated
        // onStart calls while a dialog is open do nothing.
        if (ShareContext.getInstance().isInitDialogShowing()) {
            //已经显示过了，暂不需要再次显示
        } else {
            if (PrefHelper.isWelcomeDone()) {
                User user = UserHelper.getCurrentUser();
                DLog.logInfo("sheday", "00000-----isInitialized:" + UserHelper.isInitialized(user));
                if (!UserHelper.isInitialized(user)) {
                    DialogSetupInfo dialog = new DialogSetupInfo(this, R.style.DialogTheme);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                    // Dismissing clears the flag, so a later onStart can show the setup dialog
                    // again if the user is still not initialized.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            ShareContext.getInstance().setInitDialogShowing(false);
                        }
                    });
                    ShareContext.getInstance().setInitDialogShowing(true);
                }
            } else {
                // This dialog has no dismiss listener, so the flag stays set until the next
                // onCreate clears it.
                DialogWelcome dialog = new DialogWelcome(this, R.style.DialogTheme);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
                ShareContext.getInstance().setInitDialogShowing(true);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 is the code that onClick uses to start RecordActivity.
            case 1:
                //记录入库后提示好评
                if (resultCode == RESULT_OK
                        && SystemInfo.getInstance(SheDayApp.getInstance()).isNetworkConnected() && RateUsHelper.shouldShowRateUs()) {
                    // The shown flag is set before the dialog is built, whatever the user later
                    // does with it.
                    RateUsHelper.setRateUsShown(true);
                    RateUsDialog dialog = new RateUsDialog(this, R.style.RateUsTheme);
                    dialog.show();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_main:
                updateTabStyles(0);
                viewPager.setCurrentItem(0, false);
                break;
            // Tapping the guide animation hides it and records that it was seen, then falls
            // through, with no break, into the plus-button case and opens the record screen as
            // well.
            case R.id.plus_icon_animation:
                plusAnimation.setVisibility(View.GONE);
                PrefHelper.setPlusGuideShown(true);
            case R.id.button_plus:
                // Index 2 matches no case in updateTabStyles, so the current tab styling is kept
                // while RecordActivity is open.
                updateTabStyles(2);
                WkAnalyticsAgent.onEvent("record_plus");
                SheDayApp.getInstance().trackEvent("record_plus");
                Intent intent = new Intent(this, RecordActivity.class);
                // The result comes back to onActivityResult with request code 1.
                startActivityForResult(intent, 1);
                break;
            case R.id.button_mine:
                updateTabStyles(1);
                viewPager.setCurrentItem(1, false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set to true here and to false in onDestroy, so the preference tracks whether an instance
        // is alive.
        PrefHelper.setMainRunning(true);
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 2 keeps both fragments alive once they have been
        // created.
        viewPager.setOffscreenPageLimit(2);
        // Returning true for every event stops the pager's own onTouchEvent from running, so drags
        // that reach the pager never move pages and page changes come only from the tabs; during a
        // move the pager also asks its parents not to intercept, and it releases that request on
        // up or cancel.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        viewPager.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        viewPager.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return true;
            }
        });
        viewPager.addOnPageChangeListener(pageChangeListener);
        mainTab = (TextView) findViewById(R.id.button_main);
        plusIcon = (ImageView) findViewById(R.id.button_plus);
        mineTab = (BadgeButton) findViewById(R.id.button_mine);
        plusAnimation = (LottieAnimationView) findViewById(R.id.plus_icon_animation);

        mainTab.setOnClickListener(this);
        plusIcon.setOnClickListener(this);
        mineTab.setOnClickListener(this);
        plusAnimation.setOnClickListener(this);

        // Starts on the Main tab styling to match the pager's initial item 0.
        updateTabStyles(0);
        registerLanguageReceiver();
        syncUserFromServer();
        syncDeviceId();
        checkForUpdates();
        if (PrefHelper.isWelcomeDone()) {
            AnalyseDataIntentService.startAnalyse(SheDayApp.getInstance());
        }
        // Cleared last so that the onStart following creation can show a first-run dialog even if
        // the shared flag was still set from before.
        ShareContext.getInstance().setInitDialogShowing(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver and page listener removals pair with the registrations made in onCreate.
        unregisterLanguageReceiver();
        PrefHelper.setMainRunning(false);
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The plus-button guide animation reappears on every start until it is tapped once, which
        // sets the preference in onClick.
        if (!PrefHelper.isPlusGuideShown()) {
            plusAnimation.setVisibility(View.VISIBLE);
        }

        showInitDialog();
    }

    /**
     * Two fixed pages: position 0 holds FragmentMain and position 1 holds FragmentMine.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Return fixed title
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // The titles double as analytics screen names in reportPageView; any position other
            // than 0 or 1 yields null.
            switch (position) {
                case 0://home
                    return "Main";
                case 1:
                    return "Mine";
            }
            return null;
        }

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the FragmentManager does not already
            // hold the fragment for that position, so each page is normally created once.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = Fragment.instantiate(MainActivity.this, FragmentMain.class.getName());
                    break;
                case 1:
                    fragment = Fragment.instantiate(MainActivity.this, FragmentMine.class.getName());
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
