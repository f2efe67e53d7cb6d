/*
 * Answers day-level calendar questions from the stored month analyses. initProxy, or prepare,
 * which wraps it, loads the JSON rows for a month and the months before and after it into three
 * MonthData fields. isReady is set only when every query completes without an SQLException. Each
 * query method then picks the loaded month whose year and month match. Queries must follow a
 * successful prepare. Before that, or after a failed load, every query returns its default: false,
 * or 2 from getPeriodStatus.
 */
package com.zennora.sheday.analyse;

import android.util.Log;

import com.google.gson.Gson;
import com.zennora.library.utils.DLog;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.analyse.data.AnalyseDBHelper;
import com.zennora.sheday.analyse.data.MonthAnalyseData;
import com.zennora.sheday.ui.newrecord.UserHelper;
import com.zennora.sheday.utils.DateUtils;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

/**
 * Proxy for use when calculate period days.
 * init: load the current, previous and next month data
 * call isPeriod to check
 */
public class AnalyseProxy {
    /**
     * When a row is missing on a later init, the field keeps its earlier object after reset() is
     * called on it, and is not set to null.
     */
    private MonthData preMonthData, currentMonthData, nextMonthData;
    private int currentYear, currentMonth;
    private boolean isReady = false;

    public boolean isReady() {
        return isReady;
    }

    /**
     * Loads the months and answers isReady: false when loading fails.
     */
    public boolean prepare(int year, int month) {
        //init now
        initProxy(year, month);
        return isReady;
    }

    public void initProxy(int year, int month) {
        DLog.logDebug("dawifi", "--AnalyseProxy----init-----:" + year + "--" + month);
        // isReady is cleared before loading, so a failed load leaves the proxy not ready.
        isReady = false;
        if (currentMonthData != null) {
            currentMonthData.reset();
        }
        if (preMonthData != null) {
            preMonthData.reset();
        }
        if (nextMonthData != null) {
            nextMonthData.reset();
        }
        this.currentYear = year;
        this.currentMonth = month;
        //prepare datasets
        String currentKey = year + "-" + (month < 10 ? "0" + month : "" + month);
        DLog.logDebug("dawifi", "analyse proxy of:" + currentKey);
        //load data
        AnalyseDBHelper helper = AnalyseDBHelper.getHelper(SheDayApp.getContext());
        try {
            MonthAnalyseData data = helper.getMonthDataDao().queryForId(currentKey);
            Gson gson = new Gson();
            if (data != null) {
                DLog.logDebug("dawifi", "1analyse proxy of:" + currentKey + "---" + data.getData());
                currentMonthData = gson.fromJson(data.getData(), MonthData.class);
                DLog.logDebug("dawifi", "2analyse proxy of:" + currentKey + "---period size:" + currentMonthData.getPeriodDays().size());
            }
            // The neighbour keys come from DateUtils.getPreviousMonth and getNextMonth and must
            // match the "yyyy-MM" keys used for the current month.
            MonthAnalyseData preData = helper.getMonthDataDao().queryForId(DateUtils.getPreviousMonth(year, month));
            if (preData != null) {
                DLog.logDebug("dawifi", "11analyse proxy of :" + DateUtils.getPreviousMonth(year, month) + "---" + preData.getData());
                preMonthData = gson.fromJson(preData.getData(), MonthData.class);
            }
            MonthAnalyseData nextData = helper.getMonthDataDao().queryForId(DateUtils.getNextMonth(year, month));
            if (nextData != null) {
                DLog.logDebug("dawifi", "12analyse proxy of :" + DateUtils.getNextMonth(year, month) + "---" + nextData.getData());
                nextMonthData = gson.fromJson(nextData.getData(), MonthData.class);
            }
            // Only reached when all three queries succeed. An SQLException skips it and leaves any
            // fields already replaced in place.
            isReady = true;
        } catch (SQLException e) {
        } finally {
        	if(helper != null){
        		helper.close();
        	}
        }
    }

    /**
     * @param month int month 1-12
     * @param day   int day 1-31
     * @return true if is period day
     */
    public boolean isPeriodDay(int year, int month, int day) {
        DLog.logDebug("dawifi", "is period isInitialized:" + month + "-" + day + isReady + (currentMonthData == null) + (preMonthData == null) + (nextMonthData == null));
        boolean isResult = false;
        if (!isReady) {
            //not prepared go
            return isResult;
        }
        // All three months must be present. If any neighbour has no stored row and was never
        // loaded, every day answers false, even days in the current month.
        if (currentMonthData == null || preMonthData == null || nextMonthData == null) {
            return isResult;
        }
        if (currentMonthData.isSameMonth(year, month)) {
            isResult = currentMonthData.isInPeriodDays(day);
        } else if (preMonthData.isSameMonth(year, month)) {
            isResult = preMonthData.isInPeriodDays(day);
        } else if (nextMonthData.isSameMonth(year, month)) {
            isResult = nextMonthData.isInPeriodDays(day);
        }

        return isResult;
    }

    /**
     * Calendar months are 0-based, so one is added to match the 1-12 convention of isPeriodDay.
     * The conversion uses the default time zone.
     */
    public boolean isPeriodDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return isPeriodDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    public int getPeriodStatus(Date date) {
        //1-period 0-predict
        int period_predict = 2;
        int minusStartDateDays = 5;
        int plusStartDateDays = 5;
        DLog.logDebug("wifi", "1......getPeriodStatus:" + DateUtils.formatDate(date));
        if (!isReady) {
            return 2;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        MonthData monthData = null;
        // Unlike the other queries, this one works with whichever months loaded, and returns 2
        // when none of them matches the date.
        if (currentMonthData != null && currentMonthData.getYear() == currentYear && currentMonthData.getMonth() == currentMonth) {
            monthData = currentMonthData;
        } else if (preMonthData != null && preMonthData.getYear() == currentYear && preMonthData.getMonth() == currentMonth) {
            monthData = preMonthData;
        } else if (nextMonthData != null && nextMonthData.getYear() == currentYear && nextMonthData.getMonth() == currentMonth) {
            monthData = nextMonthData;
        }
        if (monthData != null) {
            Date realStartDate = monthData.getStartDate();
            Log.d("wifi", "getPeriodStatus:" + DateUtils.formatDate(date) + "  startDate:" + DateUtils.formatDate(realStartDate));
            if (realStartDate == null) {
                Log.d("wifi", "-1getPeriodStatus:");
                return 2;//invisible
            }
            // The start date and listed period days both return 2, so 0 and 1 are only produced
            // for days near the start that are not already marked.
            if (DateUtils.isSameDay(date, realStartDate)) {
                //is start date
                Log.d("wifi", "0getPeriodStatus:");
                return period_predict;
            } else if (monthData.isInPeriodDays(day)) {
                //in period days
                Log.d("wifi", "1getPeriodStatus:");
                return period_predict;
            } else {
                //not start date nor in period days
                int diffGap = UserHelper.getCycle() - UserHelper.getBleedingCycle();
                // When the cycle leaves 10 or fewer days outside bleeding, both windows shrink
                // from 5 days to 2. A cycle of 28 with 5 bleeding days gives 23 and keeps 5; a
                // cycle of 20 with 10 gives 10 and shrinks to 2.
                if (diffGap <= 10) {
                    minusStartDateDays = 2;
                    plusStartDateDays = 2;
                }
                if (date.before(realStartDate)) {
                    //the same cycle of the data predict
                    long days = DateUtils.daysBetween(realStartDate, date);
                    if (days <= minusStartDateDays) {
                        period_predict = 0;
                        Log.d("wifi", "2getPeriodStatus:");
                        return period_predict;
                    }
                    Log.d("wifi", "3getPeriodStatus:");
                } else if (date.after(realStartDate)) {
                    //after startDate
                    long diff = DateUtils.daysBetween(date, realStartDate) - (UserHelper.getBleedingCycle() - 1);
                    Log.d("wifi", "period status diff:" + diff);
                    if (diff >= 0 && diff <= plusStartDateDays) {
                        period_predict = 1;
                        Log.d("wifi", "4getPeriodStatus:");
                    } else if (diff < 0 && monthData.isInRemovedDays(day)) {//remove predict
                        period_predict = 1;
                    } else {
                        Log.d("wifi", "5getPeriodStatus:");
                    }
                } else {
                    //the same day
                    Log.d("wifi", "6getPeriodStatus:");
                    return period_predict;
                }
            }
        }
        return period_predict;
    }

    /**
     * @param month int month 1-12
     * @param day   int day 1-31
     * @return true if is ovulate day
     */
    public boolean isOvulateDay(int year, int month, int day) {
        boolean isResult = false;
        if (!isReady) {
            //not prepared go
            return isResult;
        }
        if (currentMonthData == null || preMonthData == null || nextMonthData == null) {
            return isResult;
        }
        if (currentMonthData.isSameMonth(year, month)) {
            isResult = currentMonthData.isInOvulateDays(day);
        } else if (preMonthData.isSameMonth(year, month)) {
            isResult = preMonthData.isInOvulateDays(day);
        } else if (nextMonthData.isSameMonth(year, month)) {
            isResult = nextMonthData.isInOvulateDays(day);
        }

        return isResult;
    }

    /**
     * Recorded days come from the record-days list that saveMonthAnalysis fills with records added
     * by hand that are not empty. Like the other boolean queries, this needs all three months
     * loaded.
     */
    public boolean isRecordedDay(int year, int month, int day) {
        boolean isResult = false;
        if (!isReady) {
            //not prepared go
            return isResult;
        }
        if (currentMonthData == null || preMonthData == null || nextMonthData == null) {
            return isResult;
        }
        if (currentMonthData.isSameMonth(year, month)) {
            isResult = currentMonthData.isInRecordDays(day);
        } else if (preMonthData.isSameMonth(year, month)) {
            isResult = preMonthData.isInRecordDays(day);
        } else if (nextMonthData.isSameMonth(year, month)) {
            isResult = nextMonthData.isInRecordDays(day);
        }

        return isResult;
    }


}
