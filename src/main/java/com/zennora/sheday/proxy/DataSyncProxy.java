/*
 * Starts AnalyseDataIntentService for a year and month, using the app instance as context and
 * passing the clear-data and single-month flags through unchanged; syncDate derives the year and
 * month from a Date.
 */
package com.zennora.sheday.proxy;

import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.analyse.AnalyseDataIntentService;

import java.util.Calendar;
import java.util.Date;

public class DataSyncProxy {
    public static void sync(int year, int month, boolean needClearData, boolean onlyUpdateOneMonth) {
        AnalyseDataIntentService.startActionAnalyse(SheDayApp.getInstance(), year, month, needClearData, onlyUpdateOneMonth);
    }

    public static void syncDate(Date date, boolean needClearData, boolean onlyUpdateOneMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH is 0-based, so a date in March gives 2 and is sent as 3.
        sync(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, needClearData, onlyUpdateOneMonth);
    }
}
