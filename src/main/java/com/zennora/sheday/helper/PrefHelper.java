package com.zennora.sheday.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennora.sheday.SheDayApp;

/**
 * The app's settings in one SharedPreferences file.
 */
public class PrefHelper {

    private static final String PREF_NAME = "sheday";

    private static SharedPreferences prefs() {
        return SheDayApp.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * "tourist" until a user logs in.
     */
    public static String getUhid() {
        return prefs().getString("uhid", "tourist");
    }

    public static boolean isLoggedIn() {
        return prefs().getBoolean("logged_in", false);
    }

    public static long getLastSyncTime() {
        return prefs().getLong("last_sync_time", 0);
    }

    public static void setLastSyncTime(long serverTime) {
        prefs().edit().putLong("last_sync_time", serverTime).apply();
    }

    public static void setHeardImgChanged(boolean changed) {
        prefs().edit().putBoolean("heard_img_changed", changed).apply();
    }
}
