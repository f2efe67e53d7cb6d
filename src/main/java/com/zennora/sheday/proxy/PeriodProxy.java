/*
 * Predicts period and ovulation days by repeating a cycle of cycleLength days forward and back
 * from a reference start date, with both lengths read from UserHelper once in create. The start is
 * set by updateStart, which PeriodMonthProxy calls with a recorded or reference start, or by
 * updateReference. isPredictedOvulateDay runs updateReference whenever asked about a month other
 * than the last one it loaded. isPeriodDay only reads the start and returns false until one is
 * set.
 */
package com.zennora.sheday.proxy;

import com.zennora.library.utils.DLog;
import com.zennora.sheday.data.encyclopedia.AnalyseManager;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.ui.newrecord.UserHelper;
import com.zennora.sheday.ui.newrecord.RecordDBManager;
import com.zennora.sheday.ui.newrecord.data.Record;
import com.zennora.sheday.utils.DateUtils;

import java.util.Date;

public class PeriodProxy {
    private final String tag = PeriodProxy.class.getSimpleName();
    private Date startDate;
    private int cycleLength;
    private int periodLength;
    /**
     * The month last loaded by updateReference; updateStart leaves it unchanged.
     */
    private int year;
    private int month;

    private PeriodProxy() {
    }

    public static PeriodProxy create() {

        PeriodProxy proxy = new PeriodProxy();
        proxy.startDate = null;
        proxy.cycleLength = UserHelper.getCycle();
        proxy.periodLength = UserHelper.getBleedingCycle();
        return proxy;
    }

    public void updateReference(int year, int month) {
        startDate = AnalyseManager.getReferDate(year, month);
        this.year = year;
        this.month = month;
    }

    public void updateStart(Date date) {
        DLog.logInfo("hua", "updateStart:" + DateUtils.formatDate(date));
        if (date == null) {
            return;
        }
        // A date on the same day as the current start, by daysBetween, keeps the existing start
        // object.
        if (startDate == null || (DateUtils.daysBetween(date, startDate) != 0)) {
            startDate = date;
        }
    }

    /**
     * Whether the day is in the predicted ovulation window, 10 to 19 days before a predicted
     * period start.
     *
     * @param year
     * @param month
     * @param day
     * @return
     */
    public boolean isPredictedOvulateDay(int year, int month, int day) {
        if (cycleLength <= 0 || periodLength <= 0) {
            return false;
        }
        if (startDate == null) {
            updateReference(year, month);
        } else {
            if (this.year != year || this.month != month) {
                updateReference(year, month);
            }
        }

        // Cycles where the cycle minus the period is 16 days or less get no ovulation days; for
        // example, 21 and 5 give 16 and false, while 28 and 5 give 23 and go on.
        if (cycleLength - periodLength <= 16) {
            return false;
        }
        Date date = DateUtils.toDate(year, month, day);
        if (date.before(startDate) || DateUtils.daysBetween(startDate, date) == 0) {
            // 日期不晚于参考日期
            long remainder = DateUtils.daysBetween(startDate, date) % cycleLength;
            if (remainder >= 10 && remainder <= 19) {
                return true;
            }
        } else {
            // 日期晚于参考日期
            long remainder = DateUtils.daysBetween(date, startDate) % cycleLength;
            // For a later date the window is cycleLength-19 to cycleLength-10 days into the cycle,
            // the same 10 to 19 days before the next start; with a 28-day cycle, a remainder of 14
            // lies inside 9 to 18.
            if (remainder >= (cycleLength - 19) && remainder <= (cycleLength - 10)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 是不是会推算到月经
     *
     * @param year
     * @param month
     * @param day
     * @return
     */
    public boolean isPeriodDay(int year, int month, int day) {
        Date date = DateUtils.toDate(year, month, day);
        if (startDate == null || cycleLength <= 0 || periodLength <= 0) {
            return false;
        }
        if (date.after(startDate) || DateUtils.daysBetween(date, startDate) == 0) {
            // On or after the start, a day is a period day when its count into the cycle is below
            // periodLength; with cycle 28 and period 5, a day 30 days in gives remainder 2 and
            // true.
            long remainder = DateUtils.daysBetween(date, startDate) % cycleLength;
            boolean isPeriodDay = remainder < periodLength;
            if (isPeriodDay) {
                boolean hasRemoved = false;
                // Early days of a month other than the one DateUtils.getMonth gives for startDate
                // are predicted carry-over; a removed-period record on the previous month's last
                // day suppresses them.
                if (day < UserHelper.getBleedingCycle() && month != DateUtils.getMonth(startDate)) {
                    Date lastDayOfPreviousMonth = DateUtils.getLastDayOfPreviousMonth(date);
                    Record record = RecordDBManager.getRecordByDate(lastDayOfPreviousMonth);
                    if (record != null && record.isRemovedPeriod()) {
                        hasRemoved = true;
                    }
                }
                return !hasRemoved;
            }
            return false;
        } else {
            // Before the start, the count is shifted by one so that the last periodLength days of
            // each earlier cycle match; with cycle 28 and period 5, dates 24 to 28 days before the
            // start are period days, and dates 23 or 29 days before are not.
            long period = DateUtils.daysBetween(startDate, date) - 1;
            long remainder = period % cycleLength;
            boolean isOutsidePeriod = remainder < (cycleLength - periodLength);
            if (isOutsidePeriod) {
                return false;
            }
        }
        return true;
    }
}
