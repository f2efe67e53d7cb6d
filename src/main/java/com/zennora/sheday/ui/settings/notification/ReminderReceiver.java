/*
 * Posts up to three reminder notifications when the daily alarm fires. schedule sets an inexact
 * repeating alarm whose PendingIntent targets this receiver. onReceive checks each reminder's
 * switch in the default shared preferences, where a missing key counts as on, and asks
 * RecordAnalyseManager whether today calls for that reminder. post then builds and shows the
 * notification. Each kind has a fixed notification id, so a repeat replaces the earlier
 * notification of that kind instead of stacking.
 */
package com.zennora.sheday.ui.settings.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zennora.sheday.R;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.ui.newrecord.RecordAnalyseManager;

/**
 * The daily reminder check: posts the period, late-period and fertile reminders whose switch on
 * the notification screen is on and whose day it is.
 */
public class ReminderReceiver extends BroadcastReceiver {

    /**
     * Channel id used on Android O and later; creating a channel again with the same id does not
     * make a second channel.
     */
    private static final String CHANNEL = "reminders";

    /**
     * Called at the app's start; the check then runs once a day.
     */
    public static void schedule(Context context) {
        // The same request code and explicit intent give the same PendingIntent on every call, so
        // setting the alarm again replaces the earlier one rather than adding another. The first
        // trigger is the current time, so a check runs soon after scheduling. An RTC alarm does
        // not wake the device, so one due during sleep is delivered on waking.
        PendingIntent check = PendingIntent.getBroadcast(context, 0, new Intent(context, ReminderReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
                System.currentTimeMillis(), AlarmManager.INTERVAL_DAY, check);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (settings.getBoolean(context.getString(R.string.pref_key_remind_period), true)
                && RecordAnalyseManager.isNeedShowPeriodNotify()) {
            String tip = PrefHelper.getCustomTip();
            // TextUtils.isEmpty covers both null and "", so a user who never wrote a tip gets the
            // default text.
            post(context, 1, TextUtils.isEmpty(tip) ? context.getString(R.string.remind_period_text) : tip);
        }
        if (settings.getBoolean(context.getString(R.string.pref_key_remind_late), true)
                && RecordAnalyseManager.isNeedShowPeriodComeLateTip()) {
            post(context, 2, context.getString(R.string.remind_late_text));
        }
        if (settings.getBoolean(context.getString(R.string.pref_key_remind_fertile), true)
                && RecordAnalyseManager.isNeedShowFertile()) {
            post(context, 3, context.getString(R.string.remind_fertile_text));
        }
    }

    /**
     * The id decides which notification is replaced: 1 is the period reminder, 2 the late one, 3
     * the fertile one.
     */
    private static void post(Context context, int id, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Channels exist only from O on; older versions use the one-argument builder, which takes
        // no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        manager.notify(id, builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name)).setContentText(text).build());
    }
}
