package com.zennora.sheday.proxy;

import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.analyse.AnalyseDataIntentService;

import java.util.Calendar;
import java.util.Date;

public class DataSyncProxy {
    public static void sync(int year, int month, boolean isForce, boolean needNotifyUI) {
        AnalyseDataIntentService.startActionAnalyse(SheDayApp.getInstance(), year, month, isForce, needNotifyUI);
    }

    public static void syncDate(Date date, boolean isForce, boolean needNotifyUI) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, so one is added to pass a 1 to 12 month; January goes out
        // as 1.
        sync(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, isForce, needNotifyUI);
    }
}
