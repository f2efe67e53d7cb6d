package com.zennora.sheday;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.zennora.analytics.WkAnalyticsAgent;
import com.zennora.library.utils.DLog;
import com.zennora.sheday.serverapi.uploadrecord.UploadRecordReceiver;
import com.zennora.sheday.ui.settings.notification.ReminderReceiver;

/**
 * The application; its single instance serves as the app-wide Context.
 */
public class SheDayApp extends Application {

    private static SheDayApp instance;

    public static SheDayApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LocalBroadcastManager.getInstance(this).registerReceiver(new UploadRecordReceiver(),
                new IntentFilter(UploadRecordReceiver.ACTION_START));
        WkAnalyticsAgent.init(this);
        ReminderReceiver.schedule(this);
    }

    /**
     * App-level event tracking; the hosted analytics service behind it is not part of this build,
     * so the event is written to the log.
     */
    public void trackEvent(String event) {
        DLog.logInfo("track", "event:" + event);
    }

    public void trackScreen(Activity activity, String screenName) {
        DLog.logInfo("track", "screen:" + screenName + " " + activity.getClass().getSimpleName());
    }
}
