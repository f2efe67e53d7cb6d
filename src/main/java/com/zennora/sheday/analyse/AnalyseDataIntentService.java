/*
 * Builds month analyses on the IntentService's worker thread, which handles queued intents one at
 * a time. The static starters put an action and year, month and flag extras into an intent and
 * start the service. onHandleIntent reads those extras back, using the current year and month when
 * they are missing, and calls one of two handlers. Both handlers write month rows through
 * AnalyseMonthManager and then send the local broadcast "com.zennora.sheday.sync.data.update" so
 * that listeners can reload.
 */
package com.zennora.sheday.analyse;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zennora.library.utils.DLog;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.utils.DateUtils;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AnalyseDataIntentService extends IntentService {
    private static final String ACTION_ANALYSE = "com.zennora.sheday.analyse.action.Analyse";
    private static final String ACTION_ANALYSE_NEXT_FIVE_DATA = "com.zennora.sheday.analyse.action.AnalyseNextFiveMonth";

    private static final String EXTRA_PARAM_YEAR = "com.zennora.sheday.analyse.extra.year";
    private static final String EXTRA_PARAM_MONTH = "com.zennora.sheday.analyse.extra.month";

    private static final String EXTRA_PARAM_JUMP = "com.zennora.sheday.analyse.extra.jump";

    private static final String EXTRA_PARAM_NEED_CLEAR_DATA = "com.zennora.sheday.analyse.extra.needcleardata";

    private static final String EXTRA_PARAM_UPDATE_ONLY_ONE_MONTH = "com.zennora.sheday.analyse.extra.onlyupdateonemonth";

    public AnalyseDataIntentService() {
        super("AnalyseDataIntentService");
    }

    /**
     * No extras are set, so the handler analyses the current month, fills five months on either
     * side and keeps the stored data.
     */
    public static void startAnalyse(Context context) {
        Intent intent = new Intent(context, AnalyseDataIntentService.class);
        intent.setAction(ACTION_ANALYSE);
        context.startService(intent);
    }

    /**
     * jump is a signed count of months away from year/month; only months that have no stored row
     * are computed.
     */
    public static void startActionAnalyseNext(Context context, int year, int month, int jump) {
        DLog.logDebug("dawifi", "-------startActionAnalyseNext---------:" + year + " " + month + " " + jump);
        Intent intent = new Intent(context, AnalyseDataIntentService.class);
        intent.setAction(ACTION_ANALYSE_NEXT_FIVE_DATA);

        intent.putExtra(EXTRA_PARAM_YEAR, year);
        intent.putExtra(EXTRA_PARAM_MONTH, month);
        intent.putExtra(EXTRA_PARAM_JUMP, jump);

        context.startService(intent);
    }

    /**
     * needClearData deletes every stored month before the run. onlyUpdateOneMonth limits the run
     * to year/month and skips the five months on either side.
     */
    public static void startActionAnalyse(Context context, int year, int month, boolean needClearData, boolean onlyUpdateOneMonth) {
        Intent intent = new Intent(context, AnalyseDataIntentService.class);
        intent.setAction(ACTION_ANALYSE);

        intent.putExtra(EXTRA_PARAM_YEAR, year);
        intent.putExtra(EXTRA_PARAM_MONTH, month);
        intent.putExtra(EXTRA_PARAM_NEED_CLEAR_DATA, needClearData);
        intent.putExtra(EXTRA_PARAM_UPDATE_ONLY_ONE_MONTH, onlyUpdateOneMonth);
        context.startService(intent);
    }

    //jump should be > 0 or < 0
    private void handleActionAnalyseNext(int year, int month, int jump) {
        DLog.logDebug("dawifi", "----------handleActionAnalyseNext---:" + year + " " + month + " " + jump);
        // Offset 0 is filled in both branches. A jump of 3 checks offsets 0, 1, 2 and 3, and a
        // jump of -2 checks 0, -1 and -2. A jump of 0 takes the else branch, where the loop does
        // not run.
        if (jump > 0) {
            AnalyseMonthManager.analyseMonthIfNotExist(year, month, 0);

            for (int i = 1; i <= jump; ++i) {
                AnalyseMonthManager.analyseMonthIfNotExist(year, month, i);
            }
        } else {
            AnalyseMonthManager.analyseMonthIfNotExist(year, month, 0);

            for (int i = -1; i >= jump; --i) {
                AnalyseMonthManager.analyseMonthIfNotExist(year, month, i);
            }
        }
        // The broadcast goes out even when every month already existed and nothing was written.
        Intent intent = new Intent("com.zennora.sheday.sync.data.update");
        LocalBroadcastManager.getInstance(SheDayApp.getContext()).sendBroadcast(intent);
    }

    /**
     * Handle action Analyse in the provided background thread with the provided
     * parameters.
     */
    private void handleActionAnalyse(int year, int month, boolean needClearData, boolean onlyUpdateOneMonth) {
        DLog.logDebug("dawifi", "----------handleActionAnalyse------" + year + "-" + month + " needClearData:" + needClearData + " onlyUpdateOne:" + onlyUpdateOneMonth);
        // Clearing runs first so that the IfNotExist calls below recompute every neighbour instead
        // of skipping rows that are already stored.
        if (needClearData) {
            AnalyseMonthManager.clearAllMonthData();
        }
        if (onlyUpdateOneMonth) {
            // analyseMonth rewrites the base month even when a row for it already exists.
            AnalyseMonthManager.analyseMonth(year, month);
        } else {
            AnalyseMonthManager.analyseMonth(year, month);

            // For 2016-04 the neighbours run from 2015-11 to 2016-09, and each is computed only
            // when it is missing.
            for (int i = 1; i <= 5; ++i) {
                AnalyseMonthManager.analyseMonthIfNotExist(year, month, i);
                AnalyseMonthManager.analyseMonthIfNotExist(year, month, -i);
            }
        }
        Intent intent = new Intent("com.zennora.sheday.sync.data.update");
        LocalBroadcastManager.getInstance(SheDayApp.getContext()).sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent and any other action are ignored, and no broadcast is sent.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_ANALYSE.equals(action)) {
                final int year = intent.getIntExtra(EXTRA_PARAM_YEAR, DateUtils.getCurrentYear());
                final int month = intent.getIntExtra(EXTRA_PARAM_MONTH, DateUtils.getCurrentMonth());
                final boolean needClearData = intent.getBooleanExtra(EXTRA_PARAM_NEED_CLEAR_DATA, false);
                final boolean onlyUpdateOneMonth = intent.getBooleanExtra(EXTRA_PARAM_UPDATE_ONLY_ONE_MONTH, false);
                handleActionAnalyse(year, month, needClearData, onlyUpdateOneMonth);
            } else if (ACTION_ANALYSE_NEXT_FIVE_DATA.equals(action)) {
                final int year = intent.getIntExtra(EXTRA_PARAM_YEAR, DateUtils.getCurrentYear());
                final int month = intent.getIntExtra(EXTRA_PARAM_MONTH, DateUtils.getCurrentMonth());
                // A missing jump becomes 0, so only the base month is filled.
                final int jump = intent.getIntExtra(EXTRA_PARAM_JUMP, 0);

                handleActionAnalyseNext(year, month, jump);
            }
        }
    }
}
