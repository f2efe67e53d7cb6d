/*
 * Works out cycle status and day counts, and builds period ranges from recorded data, through
 * static methods only. The status and count methods re-read the stored predicted date from
 * PushManager and the cycle length from UserHelper on every call. They add one cycle to the
 * predicted date, step by whole cycles until the target lies around now, and measure with
 * DateUtils.daysBetween. getMenstrualRecords instead reads this year's recorded period days from
 * AnalyseMonthManager and groups consecutive dates into Menstrual ranges. No state is kept between
 * calls.
 */
package com.zennora.sheday.ui.newrecord;

import com.zennora.library.utils.DLog;
import com.zennora.sheday.analyse.AnalyseMonthManager;
import com.zennora.sheday.analyse.MonthData;
import com.zennora.sheday.data.encyclopedia.PushManager;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.ui.newrecord.data.Menstrual;
import com.zennora.sheday.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class RecordAnalyseManager {
    public enum Status {
        PERIOD, SAFE_PERIOD, OVULATION
    }
    /**
     * diffDays compares predicted date + cycle with now. Being an integer, it passes only for 0,
     * -1 or -2. A value of exactly -3 makes both this and the late tip false.
     */
    public static boolean isNeedShowPeriodNotify(){
        Date predect = DateUtils.parseDate(PushManager.getPredictedDate());
        Calendar c = Calendar.getInstance();
        c.setTime(predect);
        c.add(Calendar.DAY_OF_YEAR, UserHelper.getCycle());
        Date currentDate = new Date();
        long diffDays = DateUtils.daysBetween(c.getTime(), currentDate);
        DLog.logDebug("tomo", "isNeedShowPeroidComesNotify:" + diffDays);
        return diffDays < 1 && diffDays > -3;
    }
    public static boolean isNeedShowPeriodComeLateTip(){
        Date predect = DateUtils.parseDate(PushManager.getPredictedDate());
        Calendar c = Calendar.getInstance();
        c.setTime(predect);
        c.add(Calendar.DAY_OF_YEAR, UserHelper.getCycle());
        Date currentDate = new Date();
        long diffDays = DateUtils.daysBetween(c.getTime(), currentDate);
        DLog.logDebug("tomo", "isNeedShowPeriodComeLateTip:" + diffDays);
        return diffDays < -3;
    }
    public static boolean isNeedShowFertile(){
        Date predect = DateUtils.parseDate(PushManager.getPredictedDate());
        Calendar c = Calendar.getInstance();
        c.setTime(predect);
        c.add(Calendar.DAY_OF_YEAR, UserHelper.getCycle());
        Date currentDate = new Date();
        long diffDays = DateUtils.daysBetween(c.getTime(), currentDate);
        DLog.logDebug("tomo", "isNeedHsowFertile:" + diffDays);
        return diffDays == 14;
    }
    /**
     * Moves the next expected date forward one cycle at a time until it is not before now. For
     * example, with a 28-day cycle and a predicted date 40 days ago, it moves from 12 days ago to
     * 16 days ahead. The loop needs a positive cycle length, since zero would never advance it.
     */
    public static boolean isOvulation(){
        Date predect = DateUtils.parseDate(PushManager.getPredictedDate());
        Calendar c = Calendar.getInstance();
        c.setTime(predect);
        int cycleLength = UserHelper.getCycle();
        c.add(Calendar.DAY_OF_YEAR, cycleLength);
        Date nextCome = c.getTime();
        Date currentDate = new Date();
        if(currentDate.after(nextCome)) {
            do {
                c.add(Calendar.DAY_OF_YEAR, cycleLength);
                nextCome = c.getTime();
            }while (currentDate.after(nextCome));
        }
        long diffDays = DateUtils.daysBetween(nextCome, currentDate);
        return diffDays >= 10 && diffDays <= 19;
    }

    /**
     * The period window takes precedence over ovulation, and anything else counts as the safe
     * period.
     */
    public static Status getCurrentStatus(){
        if(PushManager.isInCycleWindow()){
            return Status.PERIOD;
        }else if(isOvulation()){
            return Status.OVULATION;
        } else
            return Status.SAFE_PERIOD;
    }

    /**
     * Returns 0 outside the cycle window. Otherwise it subtracts the day difference from the
     * bleeding length and floors the result at 1. For example, a bleeding length of 5 with a
     * difference of 2 gives 3, and a difference of 6 gives -1, which becomes 1.
     */
    public static int getDaysLeftInPeriod(){
        if(!PushManager.isInCycleWindow()){
            return 0;
        }else{
            Date predect = DateUtils.parseDate(PushManager.getPredictedDate());
            Date currentDate = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(predect);
            int cycleLength = UserHelper.getCycle();
            if(DateUtils.daysBetween(currentDate, predect) >= cycleLength){
                do{
                    c.add(Calendar.DAY_OF_YEAR, cycleLength);
                    predect = c.getTime();
                }while (DateUtils.daysBetween(currentDate, predect) >= cycleLength);
            }
            int diffDays =UserHelper.getBleedingCycle() - (int)DateUtils.daysBetween(currentDate, predect);
            if(diffDays <= 0)
                diffDays = 1;
            return diffDays;
        }
    }

    /**
     * When the predicted date has passed, it steps forward by whole cycles. Otherwise the
     * difference is reduced modulo the cycle length, so a 28-day cycle with a difference of 30
     * gives 2.
     */
    public static int getDaysUntilNextPeriod(){
        Date predect = DateUtils.parseDate(PushManager.getPredictedDate());
        Date currentDate = new Date();

        Calendar c = Calendar.getInstance();
        c.setTime(predect);
        int cycleLength = UserHelper.getCycle();
        if(currentDate.after(predect)){
            do{
                c.add(Calendar.DAY_OF_YEAR, cycleLength);
                predect = c.getTime();
            }while (currentDate.after(predect));
            return (int)DateUtils.daysBetween(predect, currentDate);
        }else{
            return (int)DateUtils.daysBetween(predect, currentDate) % cycleLength;
        }
    }

    /**
     * Starts 19 days before predicted date + cycle, which is predicted + 9 for a 28-day cycle. A
     * start in the past moves forward whole cycles until it is no longer before now. A start in
     * the future moves back while it is more than one cycle away.
     */
    public static Date getFertileWindowStart(){
        Date currentDate = new Date();
        Date predect = DateUtils.parseDate(PushManager.getPredictedDate());
        Calendar c = Calendar.getInstance();
        c.setTime(predect);
        int cycleLength = UserHelper.getCycle();
        c.add(Calendar.DAY_OF_YEAR, cycleLength);
        c.getTime();

        c.add(Calendar.DAY_OF_YEAR, -19);
        Date fertilityStart = c.getTime();

        if(fertilityStart.before(currentDate)) {
            do {
                c.add(Calendar.DAY_OF_YEAR, cycleLength);
                fertilityStart = c.getTime();
            } while (fertilityStart.before(currentDate));
        }else if(fertilityStart.after(currentDate)){
            while(DateUtils.daysBetween(fertilityStart,currentDate) > cycleLength) {
                c.add(Calendar.DAY_OF_YEAR, -cycleLength);
                fertilityStart = c.getTime();
            }
        }

        return fertilityStart;
    }

    /**
     * The end marker sits 10 days before the next expected date. Together with the 19-day start
     * above, this matches the 10 to 19 day range that isOvulation tests.
     */
    public static int getDaysLeftInFertileWindow(){
        if(!RecordAnalyseManager.isOvulation())
            return 0;
        else{
            Date currentDate = new Date();
            Date predect = DateUtils.parseDate(PushManager.getPredictedDate());
            int cycleLength = UserHelper.getCycle();
            Calendar c = Calendar.getInstance();
            c.setTime(predect);
            c.add(Calendar.DAY_OF_YEAR, cycleLength);
            c.getTime();

            c.add(Calendar.DAY_OF_YEAR, -10);
            Date fertilityStart = c.getTime();
            if(fertilityStart.before(currentDate)) {
                do {
                    c.add(Calendar.DAY_OF_YEAR, cycleLength);
                    fertilityStart = c.getTime();
                } while (fertilityStart.before(currentDate));
            }
            return (int)DateUtils.daysBetween(fertilityStart, currentDate);
        }
    }

    public static int getDaysUntilFertileWindow(){
        Date currentDate = new Date();
        Date fertilityStart = getFertileWindowStart();
        return (int)DateUtils.daysBetween(fertilityStart, currentDate);
    }

    /**
     * Reads only the months of the current year up to this month; one Menstrual per run of
     * consecutive period days, the last run included.
     */
    public static List<Menstrual> getMenstrualRecords() {
        List<Date> lstAll = new ArrayList<>();
        Date currentDate = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(currentDate);
        int currentYear = c.get(Calendar.YEAR);
        int currentMonth = c.get(Calendar.MONTH) + 1;

        // MonthData holds day-of-month numbers. They are sorted and turned into Dates of that
        // month, and months with no data are skipped.
        for (int i = 1; i <= currentMonth; i++) {
            MonthData md = AnalyseMonthManager.getMonthData(currentYear, i);
            if (md != null) {
                LinkedList<Integer> lst = new LinkedList<Integer>(md.getPeriodDays());
                Collections.sort(lst, new AnalyseMonthManager.IntegerComparator());
                for (int j = 0; j < lst.size(); j++) {
                    lstAll.add(DateUtils.toDate(currentYear, i, lst.get(j)));
                }
            }
        }

        // Orders the dates ascending across all months, so consecutive days end up adjacent.
        Collections.sort(lstAll, new Comparator<Date> () {
            private int compareDates(Date d1, Date d2) {
                return d2.after(d1) ? -1 : 1;
            }

            @Override
            public int compare(Date d1, Date d2) {
                return compareDates(d1, d2);
            }
        });

        List<Menstrual> records = new ArrayList<>();
        if (lstAll.isEmpty()) {
            return records;
        }
        // Drop a short run at the very start of the year
        Date firstDate = lstAll.get(0);
        // count measures the run of consecutive days that begins at the earliest date.
        if (DateUtils.daysBetween(firstDate, DateUtils.toDate(currentYear, 1, 1)) <= 0) {
            int count = 1;
            for (int i = 1; i < lstAll.size(); i++) {
                Date date = lstAll.get(i);
                if (DateUtils.daysBetween(date, lstAll.get(i - 1)) == 1) {
                    count ++;
                }
                else {
                    break;
                }
            }
            // For example, with a bleeding length of 5 and only Jan 1–3 recorded, count is 3, so
            // those three dates are removed before any range is built.
            if (count < UserHelper.getBleedingCycle()) {
                List<Date> toRemove = new ArrayList<>();
                toRemove.add(lstAll.get(0));
                for (int i = 1; i < lstAll.size(); i++) {
                    Date date = lstAll.get(i);
                    if (DateUtils.daysBetween(date, lstAll.get(i - 1)) == 1) {
                        toRemove.add(date);
                    }
                    else {
                        break;
                    }
                }
                for (int i = 0; i < toRemove.size(); i++) {
                    lstAll.remove(toRemove.get(i));
                }
            }
        }

        if (lstAll.isEmpty()) {
            return records;
        }
        int count = lstAll.size();
        Date firstPeriodDate = lstAll.get(0);
        // For example, the dates 3, 4, 5, 20 and 21 of one month give the ranges 3–5 and 20–21.
        // The i == count test short-circuits, so no index past the end is read.
        for (int i = 1; i <= count; i++) {
            Date preLateDate = lstAll.get(i - 1);
            // A gap of more than one day, or the end of the list, closes the run that began at
            // firstPeriodDate on the previous date, and the next run starts at the current date.
            if (i == count || DateUtils.daysBetween(lstAll.get(i), preLateDate) != 1) {
                //不是连续的，
                Menstrual period = new Menstrual();
                period.setBeginDate(DateUtils.formatDate(firstPeriodDate));
                period.setEndDate(DateUtils.formatDate(preLateDate));
                DLog.logDebug("pelto", "add menstrual:" + DateUtils.formatDate(firstPeriodDate) + " ----" +
                        DateUtils.formatDate(preLateDate));
                // No date follows the last run, so firstPeriodDate is only advanced while one
                // remains.
                if (i < count) {
                    firstPeriodDate = lstAll.get(i);
                }
                records.add(period);
            }
        }

        return records;
    }
}
