/*
 * Computes and stores one analysis row per calendar month, listing recorded, removed, period and
 * ovulation days. saveMonthAnalysis reads the month's records and takes the start date from a
 * marked record or from an estimate stepped into the month by the cycle length. It adds predicted
 * days through a PeriodProxy, trims them, and writes the MonthData as Gson JSON under a "yyyy-MM"
 * key with createOrUpdate. The other methods check for, read, create or delete those rows. Each
 * opens AnalyseDBHelper and closes it in finally, and an SQLException ends the method quietly with
 * nothing written, null or false.
 */
package com.zennora.sheday.analyse;

import com.google.gson.Gson;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.zennora.library.utils.DLog;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.analyse.data.AnalyseDBHelper;
import com.zennora.sheday.analyse.data.MonthAnalyseData;
import com.zennora.sheday.data.encyclopedia.AnalyseManager;
import com.zennora.sheday.proxy.PeriodProxy;
import com.zennora.sheday.tool.CalendarExtend;
import com.zennora.sheday.ui.newrecord.RecordDBManager;
import com.zennora.sheday.ui.newrecord.UserHelper;
import com.zennora.sheday.ui.newrecord.data.Record;
import com.zennora.sheday.utils.DateUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * MonthManager, load month record, calculate period days of a month
 * Offer analyse methods for work
 */
public class AnalyseMonthManager {
    private static final String TAG = AnalyseMonthManager.class.getSimpleName();
    /**
     * saveMonthAnalysis uses this only for month lengths. It declares a local Calendar with the
     * same name, so there it must be reached as AnalyseMonthManager.calendar.
     */
    private static final CalendarExtend calendar = CalendarExtend.getInstance(TimeZone.getTimeZone("GMT+5"), Locale.CHINA);

    public static void clearAllMonthData() {
        AnalyseDBHelper helper = AnalyseDBHelper.getHelper(SheDayApp.getContext());
        try {
            DeleteBuilder<MonthAnalyseData, String> deleteBuilder = helper.getMonthDataDao()
                    .deleteBuilder();
            // isNotNull on the key column matches every stored month, so the whole month table is
            // emptied.
            deleteBuilder.where().isNotNull("date");
            deleteBuilder.delete();
        } catch (SQLException e) {
            return;
        } finally {
            if (helper != null) {
                helper.close();
            }
        }
    }

    public static void analyseMonth(int year, int month) {
        saveMonthAnalysis(year, month, 0);
    }

    /**
     * The offset is applied inside both the existence check and the save, so both refer to the
     * same shifted month.
     */
    public static void analyseMonthIfNotExist(int year, int month, int offset) {
        DLog.logDebug("dawifi", " --------AnalyseIfNotExist------ :" + year + " " + month + " " + offset);
        if (!hasMonthData(year, month, offset)) {
            saveMonthAnalysis(year, month, offset);
        }
    }

    public static MonthData getMonthData(int year, int month) {
        // The month is zero-padded, so 2016 and 4 give "2016-04". This must match the key that
        // saveMonthAnalysis writes, or the read-back below misses.
        String monthKey = year + "-" + (month < 10 ? "0" + month : "" + month);
        AnalyseDBHelper helper = AnalyseDBHelper.getHelper(SheDayApp.getContext());
        try {
            MonthAnalyseData monthAnalyse = helper.getMonthDataDao().queryForId(monthKey);
            // A missing row is computed on demand and queried again. If that write failed, the row
            // is still null and the method returns null.
            if (monthAnalyse == null) {
                //start analyse Month
                saveMonthAnalysis(year, month, 0);
                monthAnalyse = helper.getMonthDataDao().queryForId(monthKey);
            }
            if (monthAnalyse != null) {
                return new Gson().fromJson(monthAnalyse.getData(), MonthData.class);
            }
        } catch (SQLException e) {
            return null;
        } finally {
            if (helper != null) {
                helper.close();
            }
        }
        return null;
    }

    /**
     * Analyse the period of the month at the given offset from year/month
     * Save to DB
     */
    public static void saveMonthAnalysis(int year, int month, int offset) {
        DLog.logDebug("dawifi", " analyse :" + year + " " + month + " " + offset);
        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, hence month - 1. Starting on day 1 keeps the add from
        // overflowing on short months. Year rollover is handled, so 2016-11 with offset 3 gives
        // 2017-02.
        calendar.set(year, month - 1, 1);
        calendar.add(Calendar.MONTH, offset);

        int targetYear = calendar.get(Calendar.YEAR);
        int targetMonth = calendar.get(Calendar.MONTH) + 1;
        //start analyse this month
        MonthData monthData = new MonthData();
        monthData.setYear(targetYear);
        monthData.setMonth(targetMonth);

        //record days in record db
        int daysInMonth = AnalyseMonthManager.calendar.getDaysInMonth(targetYear, targetMonth);
        // The upper bound is one day past the month's last day, so April 2016 queries from
        // 2016-04-01 to 2016-05-01.
        Date beginDate = DateUtils.toDate(targetYear, targetMonth, 1);
        Date endDate = DateUtils.toDate(targetYear, targetMonth, daysInMonth);
        Calendar c = Calendar.getInstance();
        c.setTime(endDate);
        c.add(Calendar.DATE, 1);
        List<Record> records = RecordDBManager.getRecordListByRange(beginDate, c.getTime());
        c.clear();
        if (records != null) {
            for (Record r : records) {
                c.setTime(new Date(r.getDate()));
                // One record can set several lists. When several records carry periodMark 0 or 1,
                // the last one in list order sets the start or end date.
                if (r.isAddByHand() && !r.isEmpty()) {
                    monthData.getRecordDays().add(c.get(Calendar.DAY_OF_MONTH));
                }
                if (r.isRemovedPeriod()) {
                    DLog.logDebug("dawifi", "add remove:" + c.get(Calendar.DAY_OF_MONTH));
                    monthData.getRemovedDays().add(c.get(Calendar.DAY_OF_MONTH));
                }
                if (r.getPeriodMark() == 0) {
                    monthData.setStartDate(new Date(r.getDate()));
                } else if (r.getPeriodMark() == 1) {
                    monthData.setEndDate(new Date(r.getDate()));
                }

                if (r.getIsPeriod() == 0) {
                    monthData.getPeriodDays().add(c.get(Calendar.DAY_OF_MONTH));
                }
            }
        }
        //estimate period days in this month
        PeriodProxy periodProxy = PeriodProxy.create();
        boolean useStartDate = false;
        if (monthData.getStartDate() == null) {
            Date estimateStart = estimateStartDate(targetYear, targetMonth);
            useStartDate = false;
            // The proxy gets the estimate before it is stepped. The stepped value is used only as
            // the month's stored start date.
            periodProxy.updateStart(estimateStart);
            //find the first date in this month by loop
            Date firstDate = DateUtils.toDate(targetYear, targetMonth, 1);
            int gap = UserHelper.getCycle();
            c.setTime(estimateStart);
            int calendarYear = c.get(Calendar.YEAR);
            int calendarMonth = c.get(Calendar.MONTH) + 1;
            // If the estimate lies after the first of the month, it is stepped backwards;
            // otherwise it is stepped forwards. For example, with a cycle of 28, an estimate of
            // 2016-05-10 for target 2016-04 becomes 2016-04-12. A step may jump over a month
            // shorter than the cycle, so each loop stops once the estimate is in or past the
            // month; that month then has no start of its own.
            if (firstDate.before(estimateStart)) {
                c.clear();
                // Months are compared as year*12+month so that year boundaries order correctly:
                // 2017-01 is 24205 and 2016-12 is 24204.
                while (calendarYear * 12 + calendarMonth > targetYear * 12 + targetMonth) {
                    c.setTime(estimateStart);
                    c.add(Calendar.DATE, -gap);
                    estimateStart = c.getTime();
                    calendarYear = c.get(Calendar.YEAR);
                    calendarMonth = c.get(Calendar.MONTH) + 1;
                }
            } else {
                c.clear();
                while (calendarYear * 12 + calendarMonth < targetYear * 12 + targetMonth) {
                    c.setTime(estimateStart);
                    c.add(Calendar.DATE, gap);
                    estimateStart = c.getTime();
                    calendarYear = c.get(Calendar.YEAR);
                    calendarMonth = c.get(Calendar.MONTH) + 1;
                }
            }
            //period days calculated by periodProxy
            monthData.setStartDate(estimateStart);
            // true means period days come from the proxy's prediction. A start date taken from a
            // record takes the else branch, where the days come from MonthData's own section
            // check.
            useStartDate = true;
        } else {
            useStartDate = false;
            periodProxy.updateStart(monthData.getStartDate());
        }

        for (int i = 1; i <= daysInMonth; ++i) {
            if (useStartDate) {
                boolean isPeriod = periodProxy.isPeriodDay(targetYear, targetMonth, i);
                //remove the day removed by user
                if (isPeriod && !monthData.getRemovedDays().contains(i) && !monthData.isInPeriodDays(i)) {
                    monthData.getPeriodDays().add(i);
                }
            } else {
                if (monthData.isDayPeriodAccordSection(i) && !monthData.isInPeriodDays(i)) {
                    monthData.getPeriodDays().add(i);
                }
            }
            // Each day of the month is also checked separately for the predicted ovulation window,
            // which is stored in the ovulate list.
            if (periodProxy.isPredictedOvulateDay(targetYear, targetMonth, i)) {
                monthData.getOvulateDays().add(i);
            }
        }

        //new logic , just for how many day period
        if (useStartDate) {
            // The trim runs only for estimated starts. The first pass removes a run that begins
            // within bleedingDays of the current run's start.
            List<Integer> daysToRemove = new ArrayList<>();
            int bleedingDays = UserHelper.getBleedingCycle();
            List<Integer> periodDays = monthData.getPeriodDays();
            LinkedList<Integer> tempPeriodDays = new LinkedList<>(periodDays);
            Collections.sort(tempPeriodDays, new IntegerComparator());
            int start = -1;
            int preDay = -1;
            // Worked example: with sorted days [1,2,3,6,7] and bleedingDays 5, the run 1-3 is
            // kept. 6 is removed because 6-1 ≤ 5. preDay stays 3, so 7 is removed because 6 is
            // already on the removal list. Days [1,2,3,10] keep 10 as a new start, because 10-1 =
            // 9 > 5.
            for (int i = 0; i < tempPeriodDays.size(); ++i) {
                int day = tempPeriodDays.get(i);
                if (start == -1) {
                    start = day;
                    preDay = day;
                } else {
                    if (day - preDay == 1) {
                        preDay = day;
                    } else if (day - preDay > 1) {
                        // a run that starts within bleedingDays of start goes whole, its tail included
                        if (day - start <= bleedingDays || daysToRemove.contains(day - 1)) {
                            daysToRemove.add(day);
                        } else {
                            start = day;
                            preDay = day;
                        }
                    }
                }
            }

            for (int i = 0; i < daysToRemove.size(); ++i) {
                DLog.logDebug("dawifi", "------------Analyse-------remove:" + daysToRemove.get(i));
                // get(i) returns an Integer, so List.remove(Object) removes that value and not the
                // element at that index.
                periodDays.remove(daysToRemove.get(i));
            }
            //Handle min date days
            int startMinDay = -1;
            int preRemove = -1;
            tempPeriodDays = new LinkedList<>(periodDays);
            Collections.sort(tempPeriodDays, new IntegerComparator());
            // The second pass finds the run that begins on day 1. For [1,2,3,15], startMinDay is 1
            // and preRemove is 3. If day 1 is absent, startMinDay stays -1 and the loop stops at
            // once.
            for (int i = 0; i < tempPeriodDays.size(); ++i) {
                int day = tempPeriodDays.get(i);
                if (day == 1) {
                    startMinDay = day;
                    preRemove = day;
                } else {
                    if (startMinDay == -1) {
                        break;
                    }
                    if (day - preRemove == 1) {
                        preRemove = day;
                    } else if (day - preRemove > 1) {
                        break;
                    }
                }
            }
            if (startMinDay != -1) {
                c.clear();
                c.set(targetYear, targetMonth - 1, preRemove);
                // The last day of the run that starts on day 1 is checked with
                // RecordDBManager.hasRemovedPeriodInCycle. A true result drops the whole run, for
                // example days 1 to 3.
                boolean hasRemove = RecordDBManager.hasRemovedPeriodInCycle(c.getTime());
                DLog.logDebug("dawifi", "before " + DateUtils.formatDate(c.getTime()) + "---hasRemove:" + hasRemove);
                if (hasRemove) {
                    for (int i = startMinDay; i <= preRemove; ++i) {
                        // Integer.valueOf forces removal by value; a plain int would remove by
                        // index.
                        periodDays.remove(Integer.valueOf(i));
                    }
                }
            }
        }

        String monthKey = targetYear + "-" + (targetMonth < 10 ? "0" + targetMonth : "" + targetMonth);
        MonthAnalyseData analyse = new MonthAnalyseData();
        analyse.setDate(monthKey);
        Gson gson = new Gson();
        analyse.setData(gson.toJson(monthData));
        analyse.setUpt(System.currentTimeMillis());
        DLog.logDebug("dawifi", monthKey + "------------gson-------:" + gson.toJson(monthData));
        AnalyseDBHelper helper = AnalyseDBHelper.getHelper(SheDayApp.getContext());
        try {
            // createOrUpdate replaces any row with the same key, so a rerun overwrites the earlier
            // analysis and its upt time.
            helper.getMonthDataDao().createOrUpdate(analyse);
        } catch (SQLException e) {
            return;
        } finally {
            if (helper != null) {
                helper.close();
            }
        }
    }

    public static Date estimateStartDate(int year, int month) {
        // The estimate may fall in another month. saveMonthAnalysis steps it by the cycle length
        // until it lands in the target month.
        return AnalyseManager.getReferDate(year, month);
    }

    public static boolean hasMonthData(int year, int month, int offset) {
        // DateUtils.getMonthKeyOffset must produce the same "yyyy-MM" keys that saveMonthAnalysis
        // writes. An SQLException answers false, which makes analyseMonthIfNotExist recompute the
        // month.
        String monthKey = DateUtils.getMonthKeyOffset(year, month, offset);
        AnalyseDBHelper helper = AnalyseDBHelper.getHelper(SheDayApp.getContext());
        try {
            return helper.getMonthDataDao().idExists(monthKey);
        } catch (SQLException e) {
            return false;
        } finally {
            if (helper != null) {
                helper.close();
            }
        }
    }

    public static class IntegerComparator implements Comparator<Integer> {

        @Override
        public int compare(Integer lhs, Integer rhs) {
            // Integer.compare gives ascending order without the overflow risk of subtracting the
            // two values.
            return Integer.compare(lhs, rhs);
        }
    }

}
