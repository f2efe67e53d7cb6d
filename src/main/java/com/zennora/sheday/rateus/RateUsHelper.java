/*
 * Keeps a launch counter and a shown flag in the "rate_us" preferences. The prompt is due from the
 * third launch on, until the shown flag is set to true.
 */
package com.zennora.sheday.rateus;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennora.sheday.SheDayApp;

/**
 * When to ask for a rating: once, after the app has been started a few times.
 */
public class RateUsHelper {

    private static final int LAUNCHES_BEFORE_ASKING = 3;

    private static SharedPreferences prefs() {
        return SheDayApp.getContext().getSharedPreferences("rate_us", Context.MODE_PRIVATE);
    }

    public static void recordLaunch() {
        // Each call adds one to the stored count, starting from 0 when nothing is stored yet.
        prefs().edit().putInt("launches", prefs().getInt("launches", 0) + 1).apply();
    }

    public static boolean shouldShowRateUs() {
        // For example, after three recordLaunch calls the count is 3 and this returns true until
        // setRateUsShown(true) is called. Setting the flag back to false makes the prompt due
        // again.
        return !prefs().getBoolean("shown", false) && prefs().getInt("launches", 0) >= LAUNCHES_BEFORE_ASKING;
    }

    public static void setRateUsShown(boolean shown) {
        prefs().edit().putBoolean("shown", shown).apply();
    }
}
