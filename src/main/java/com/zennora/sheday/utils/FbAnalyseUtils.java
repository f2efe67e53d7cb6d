package com.zennora.sheday.utils;

import com.zennora.library.utils.DLog;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.ui.newrecord.UserHelper;

/**
 * Plain stand-in: the Facebook analytics these would feed is not here, so each one only logs what
 * it would report about the user.
 */
public class FbAnalyseUtils {

    /**
     * Tag to filter these lines in the log.
     */
    private static final String TAG = "fb_analyse";

    public static void logAppActivated() {
        // Each method reads the values when called, so call it after they are stored.
        DLog.logDebug(TAG, "activated, logged in: " + PrefHelper.isLoggedIn());
    }

    public static void logUserStatus() {
        DLog.logDebug(TAG, "status: " + UserHelper.getStatus());
    }

    public static void logCycleSettings() {
        DLog.logDebug(TAG, "cycle: " + UserHelper.getCycle() + ", period: " + UserHelper.getBleedingCycle());
    }
}
