package com.zennora.sheday.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennora.sheday.SheDayApp;

/**
 * The app's settings in one SharedPreferences file.
 */
public class PrefHelper {

    /**
     * Every key below lives in this one file; renaming a key loses the value stored under it.
     */
    private static final String PREF_NAME = "sheday";

    /**
     * SheDayApp.onCreate must have run, since the context comes from it.
     */
    private static SharedPreferences prefs() {
        return SheDayApp.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * "tourist" until a user logs in.
     */
    public static String getUhid() {
        // InitDevApi sends this value, so a device registered before login registers as tourist.
        return prefs().getString("uhid", "tourist");
    }

    public static void setUhid(String uhid) {
        // apply writes to disk in the background, but a read right after already sees the new
        // value.
        prefs().edit().putString("uhid", uhid).apply();
    }

    public static boolean isLoggedIn() {
        return prefs().getBoolean("logged_in", false);
    }

    public static void setLoggedIn(boolean loggedIn) {
        prefs().edit().putBoolean("logged_in", loggedIn).apply();
    }

    /**
     * The id of the signed-in account at its sign-in service; empty when none.
     */
    public static String getUnionId() {
        return prefs().getString("union_id", "");
    }

    public static void setUnionId(String unionId) {
        prefs().edit().putString("union_id", unionId).apply();
    }

    public static boolean isUserSyncNeeded() {
        // Defaults to true until it is set false.
        return prefs().getBoolean("user_sync_needed", true);
    }

    public static void setUserSyncNeeded(boolean needed) {
        prefs().edit().putBoolean("user_sync_needed", needed).apply();
    }

    public static boolean hasDeviceId() {
        // Only the key's presence counts: an empty id counts as present, and setDeviceId(null)
        // removes the key.
        return prefs().contains("device_id");
    }

    public static void setDeviceId(String deviceId) {
        prefs().edit().putString("device_id", deviceId).apply();
    }

    public static long getLastSyncTime() {
        // 0 until a time has been stored.
        return prefs().getLong("last_sync_time", 0);
    }

    public static void setLastSyncTime(long serverTime) {
        prefs().edit().putLong("last_sync_time", serverTime).apply();
    }

    /**
     * The PIN; empty when none is set.
     */
    public static String getPassword() {
        return prefs().getString("password", "");
    }

    public static void setPassword(String password) {
        prefs().edit().putString("password", password).apply();
    }

    /**
     * The user's own text for the period reminder; empty when none is saved.
     */
    public static String getCustomTip() {
        return prefs().getString("custom_tip", "");
    }

    public static void setCustomTip(String tip) {
        prefs().edit().putString("custom_tip", tip).apply();
    }

    public static boolean hasRecordedFlow() {
        return prefs().getBoolean("recorded_flow", false);
    }

    public static void setRecordedFlow(boolean recorded) {
        prefs().edit().putBoolean("recorded_flow", recorded).apply();
    }

    public static void setRecordSynced(boolean synced) {
        prefs().edit().putBoolean("record_synced", synced).apply();
    }

    public static boolean isSymptomSwipeTipHidden() {
        return prefs().getBoolean("symptom_swipe_tip_hidden", false);
    }

    public static void setSymptomSwipeTipHidden(boolean hidden) {
        prefs().edit().putBoolean("symptom_swipe_tip_hidden", hidden).apply();
    }

    /**
     * Whether setup has been done (setSetupDone); the home tab shows its summary only then.
     */
    public static boolean isSetupDone() {
        return prefs().getBoolean("setup_done", false);
    }

    /**
     * The home tab's calendar guide tip, then its wiki guide tip, each shown until tapped.
     */
    public static boolean isCalendarGuideShown() {
        return prefs().getBoolean("calendar_guide_shown", false);
    }

    public static void setCalendarGuideShown(boolean shown) {
        prefs().edit().putBoolean("calendar_guide_shown", shown).apply();
    }

    public static boolean isWikiGuideShown() {
        return prefs().getBoolean("wiki_guide_shown", false);
    }

    public static void setWikiGuideShown(boolean shown) {
        prefs().edit().putBoolean("wiki_guide_shown", shown).apply();
    }

    public static void setInstantTipsClicked(boolean clicked) {
        prefs().edit().putBoolean("instant_tips_clicked", clicked).apply();
    }

    public static void setHeardImgChanged(boolean changed) {
        prefs().edit().putBoolean("heard_img_changed", changed).apply();
    }

    public static boolean isPlusGuideShown() {
        return prefs().getBoolean("plus_guide_shown", false);
    }

    public static void setPlusGuideShown(boolean shown) {
        prefs().edit().putBoolean("plus_guide_shown", shown).apply();
    }

    public static void setMainRunning(boolean running) {
        // The value stays stored after the process ends, so it can remain true while nothing is
        // running.
        prefs().edit().putBoolean("main_running", running).apply();
    }

    /**
     * The signed-in account's name, shown in the profile; empty when none.
     */
    public static String getAccountName() {
        return prefs().getString("account_name", "");
    }

    public static void setAccountName(String accountName) {
        prefs().edit().putString("account_name", accountName).apply();
    }

    /**
     * The language code picked in the mine tab (one of LanguageUtils' entries); empty when none.
     */
    public static String getLanguage() {
        // SheDayApp applies a non-empty value at start.
        return prefs().getString("language", "");
    }

    public static void setLanguage(String language) {
        prefs().edit().putString("language", language).apply();
    }

    /**
     * Until set, the main screen shows the first-run welcome dialog.
     */
    public static boolean isWelcomeDone() {
        return prefs().getBoolean("welcome_done", false);
    }

    public static void setWelcomeDone(boolean done) {
        prefs().edit().putBoolean("welcome_done", done).apply();
    }

    /**
     * Set when the user has entered her cycle in setup; the main screen shows its rings only then.
     */
    public static void setSetupDone(boolean done) {
        prefs().edit().putBoolean("setup_done", done).apply();
    }
}
