/*
 * Application subclass that publishes itself in a static field at startup and then sets up
 * app-wide services in onCreate: a local receiver for record uploads, the analytics agent,
 * reminders, the saved language and the image loader. trackEvent and trackScreen only write to the
 * log.
 */
package com.zennora.sheday;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zennora.analytics.WkAnalyticsAgent;
import com.zennora.library.utils.DLog;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.serverapi.uploadrecord.UploadRecordReceiver;
import com.zennora.sheday.ui.settings.notification.ReminderReceiver;
import com.zennora.sheday.utils.LanguageUtils;

/**
 * The application; its single instance serves as the app-wide Context.
 */
public class SheDayApp extends Application {

    /**
     * Set in onCreate; null until the application object has been created.
     */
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
        // Must come before PrefHelper.getLanguage below, which reads its settings through
        // getContext.
        instance = this;
        // Registered with the local broadcast manager, so only in-process broadcasts with the
        // start action reach it; nothing here unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(new UploadRecordReceiver(),
                new IntentFilter(UploadRecordReceiver.ACTION_START));
        // Must run before any WkAnalyticsAgent.onEvent, which captures the event store this
        // creates.
        WkAnalyticsAgent.init(this);
        ReminderReceiver.schedule(this);
        // An empty value means no language was picked, so the system language stays in effect.
        if (!TextUtils.isEmpty(PrefHelper.getLanguage())) {
            LanguageUtils.setLanguage(this, PrefHelper.getLanguage());
        }
        // ImageLoader must be initialised before its first display call; the default configuration
        // is used.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * App-level event tracking; the hosted analytics service behind it is not part of this build,
     * so the event is written to the log.
     */
    public void trackEvent(String event) {
        DLog.logInfo("track", "event:" + event);
    }

    public void trackScreen(Activity activity, String screenName) {
        // Logs the screen name together with the activity's simple class name.
        DLog.logInfo("track", "screen:" + screenName + " " + activity.getClass().getSimpleName());
    }
}
