/*
 * Works out which days of one month count as period days and which were recorded by hand, caching
 * the result for a single year and month. update reads that month's records from RecordDBManager,
 * collecting manual, removed and marked period days plus up to two start and two end marks. It
 * then fills the month either from PeriodProxy predictions, when no start was recorded, or from
 * the recorded marks through isPredicted. isPeriodDay and isManualDay answer from the cache and
 * call update when asked about another month, which rebuilds every set and date.
 */
package com.zennora.sheday.proxy;

import com.zennora.library.utils.DLog;
import com.zennora.sheday.analyse.AnalyseMonthManager;
import com.zennora.sheday.data.encyclopedia.AnalyseManager;
import com.zennora.sheday.tool.CalendarExtend;
import com.zennora.sheday.ui.newrecord.RecordDBManager;
import com.zennora.sheday.ui.newrecord.UserHelper;
import com.zennora.sheday.ui.newrecord.data.Record;
import com.zennora.sheday.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class PeriodMonthProxy {

    private final String tag = PeriodMonthProxy.class.getSimpleName();
    private int year;
    private int month;
    private Date firstStartDate;// 第一次月经开始的时间
    private Date secondStartDate;// 第二次月经开始的时间
    private Date firstEndDate;// 第一次月经结束的时间
    private Date secondEndDate;// 第二次月经结束的时间
    /**
     * Days of the month whose record was added by hand and is not empty; only update fills it.
     */
    private HashSet<Integer> manualDays = new HashSet<>();
    /**
     * Days of the month counted as period; removedDays is subtracted again at query time, so a day
     * may sit in both sets.
     */
    private HashSet<Integer> periodDays = new HashSet<>();
    /**
     * Its cycle and bleeding lengths are read from UserHelper when this object is built; update
     * only moves its start date.
     */
    private PeriodProxy periodProxy = PeriodProxy.create();
    /**
     * Days whose record is marked as a removed period; they are kept out of predicted days and out
     * of every isPeriodDay answer.
     */
    private HashSet<Integer> removedDays = new HashSet<>();
    private PeriodMonthProxy() {
    }

    /**
     * Used only to count the days of the month in update.
     */
    private CalendarExtend calendar = CalendarExtend.getInstance(TimeZone.getTimeZone("GMT+5"), Locale.CHINA);

    /**
     * year and month are set before update, and the forced call fills every set even though they
     * already match.
     */
    public static PeriodMonthProxy create(int year, int month) {

        PeriodMonthProxy proxy = new PeriodMonthProxy();
        proxy.year = year;
        proxy.month = month;
        proxy.update(year, month, true);
        return proxy;
    }

    /**
     * The first start wins over the second; null when neither was set.
     */
    public Date getStartDate() {
        if (firstStartDate != null) {
            return firstStartDate;
        } else if (secondStartDate != null) {
            return secondStartDate;
        } else {
            return null;
        }
    }

    /**
     * Without isForce, a request for the month already held returns at once and keeps the cached
     * sets; otherwise every set and date is reset and rebuilt from the database.
     */
    public void update(int year, int month, boolean isForce) {
        DLog.logInfo("dawifi", "update time:" + year + "-" + month + "-" + isForce);
        if (!isForce && this.year == year && this.month == month) {
            return;
        }

        this.year = year;
        this.month = month;
        this.manualDays.clear();
        this.periodDays.clear();
        this.removedDays.clear();
        firstStartDate = null;
        secondStartDate = null;
        firstEndDate = null;
        secondEndDate = null;
        int days = calendar.getDaysInMonth(year, month);
        Calendar cal = Calendar.getInstance();
        Date startDate = DateUtils.toDate(year, month, 1);
        Date endDate = DateUtils.toDate(year, month, days);
        cal.setTime(endDate);
        // The query's end is moved one day past the month's last day so that the whole last day is
        // covered.
        cal.add(Calendar.DAY_OF_YEAR, 1);
        List<Record> list = RecordDBManager.getRecordListByRange(startDate, cal.getTime());
        cal.clear();
        if (list != null) {
            for (Record record : list) {
                // Day numbers come from each record's millisecond date in the default time zone.
                cal.setTime(new Date(record.getDate()));
                if (record.isAddByHand() && !record.isEmpty()) {
                    manualDays.add(cal.get(Calendar.DAY_OF_MONTH));
                }

                if (record.isRemovedPeriod()) {
                    removedDays.add(cal.get(Calendar.DAY_OF_MONTH));
                }

                // Mark 0 records a start and mark 1 an end; addPeriodStart and addPeriodEnd keep
                // at most two of each.
                if (record.getPeriodMark() == 0) {
                    DLog.logInfo("dawifi", "from db set start date:" + DateUtils.formatDate(new Date(record.getDate())));
                    addPeriodStart(new Date(record.getDate()));
                } else if (record.getPeriodMark() == 1) {
                    addPeriodEnd(new Date(record.getDate()));
                }

                // A getIsPeriod value of 0 puts the day in periodDays directly, before any
                // prediction is added.
                if (record.getIsPeriod() == 0) {
                    periodDays.add(cal.get(Calendar.DAY_OF_MONTH));
                }
            }
        }


        boolean isPredict = false;

        // With no recorded start, even when an end was recorded, the month switches to prediction:
        // the reference date from AnalyseManager seeds periodProxy and is also stored as a start,
        // either first or, if an end was already read, second.
        if (getStartDate() == null) {
            Date refer = AnalyseManager.getReferDate(year, month);
            periodProxy.updateStart(refer);
            isPredict = true;
            addPeriodStart(refer);
            DLog.logInfo("dawifi", year + "-" + month + " refer:" + DateUtils.formatDate(refer));
        } else {
            periodProxy.updateStart(getStartDate());
            DLog.logInfo("dawifi", year + "-" + month + " refer:" + DateUtils.formatDate(getStartDate()));
        }


        DLog.logInfo("dawifi", year + "-" + month + " isPredict:" + isPredict);
        // A day is added when periodProxy predicts it and it was not removed, or, with recorded
        // marks, when isPredicted places it inside a start/end range; days already added from the
        // database stay.
        for (int i = 1; i <= days; i++) {
            if (isPredict) {
                boolean isPeriod = periodProxy.isPeriodDay(year, month, i);
                isPeriod = isPeriod && !removedDays.contains(i);
                if (isPeriod) {
                    DLog.logInfo("dawifi", "predict add:" + i);
                    periodDays.add(i);
                }
            } else {
                if (isPredicted(i)) {
                    DLog.logInfo("dawifi", "read from db add:" + i);
                    periodDays.add(i);
                }
            }
        }

        // Predicted days are pruned in two passes: extra runs that begin too soon after a kept run
        // are dropped, then a run starting on day 1 is dropped if the database reports a removed
        // period for that cycle.
        if (isPredict) {
            int i;
            List<Integer> removeList = new ArrayList<>();
            int bleedingDays = UserHelper.getBleedingCycle();
            List<Integer> tmpList = new LinkedList<>(periodDays);
            Collections.sort(tmpList, new AnalyseMonthManager.IntegerComparator());
            int previous = -1;
            int end = -1;
            for (i = 0; i < tmpList.size(); i++) {
                int day = tmpList.get(i);
                // 只考虑对比开始的一段时间，如果出现之间空缺不对比
                if (previous == -1) {
                    previous = day;
                    end = day;
                    continue;
                }
                if (day - end == 1) {
                    end = day;
                    continue;
                }
                if (day - end > 1) {
                    // 对比一段时间内的月经数目是否大于经期长度，如果大于要讲小于经期长度的额外月经移除
                    if (day - previous > bleedingDays && !removeList.contains(day - 1)) {
                        previous = day;
                        end = day;
                    } else {
                        // end stays on the kept run, so every day of an extra run that starts
                        // within bleedingDays of previous goes to removeList, its tail included.
                        removeList.add(day);
                    }
                }
            }


            for (i = 0; i < removeList.size(); i++) {
                DLog.logInfo("dawifi", "line 195 remove:" + i);
                periodDays.remove(removeList.get(i));
            }

            tmpList = new LinkedList<>(periodDays);
            Collections.sort(tmpList, new AnalyseMonthManager.IntegerComparator());
            previous = -1;
            end = -1;
            for (i = 0; i < tmpList.size(); i++) {
                int day = tmpList.get(i);

                // Only a run beginning on day 1, a period carried over from the previous month, is
                // looked for; if day 1 is absent, the first day breaks the loop with previous
                // still -1.
                if (day == 1) {
                    previous = day;
                    end = day;
                    continue;
                }

                if (previous == -1) {
                    break;
                }
                // 只考虑对比开始的一段时间，如果出现之间空缺不对比
                if (day - end == 1) {
                    end = day;
                    continue;
                }
                if (day - end > 1) {
                    // The run stops at the first gap; for example, days 1,2,3,15 give previous 1
                    // and end 3.
                    break;
                }
            }

            if (previous != -1) {
                // 检查这段时间月经是否有被移除
                cal.clear();
                // After the clear, this is midnight of the run's last day; Calendar months are
                // 0-based, hence month - 1.
                cal.set(year, month - 1, end);
                boolean hasRemovedPeriodInCycle = RecordDBManager.hasRemovedPeriodInCycle(cal.getTime());
                DLog.logInfo("dawifi", "before " + DateUtils.formatDate(cal.getTime()) + "---hasRemove:" + hasRemovedPeriodInCycle);
                if (hasRemovedPeriodInCycle) {
                    // The whole carried-over run from day 1 to end is removed, including days that
                    // came from database marks.
                    for (i = previous; i <= end; i++) {
                        DLog.logInfo("dawifi", "line225 remove :" + i);
                        periodDays.remove(i);
                    }
                }
            }

        }

    }

    /**
     * A start after an end that had no start before it is the second start: that end closes a
     * period carried over from the previous month.
     */
    public void addPeriodStart(Date date) {
        if (firstStartDate == null && firstEndDate == null) {
            firstStartDate = date;
        } else {
            if (secondStartDate == null) {
                secondStartDate = date;
            }
        }
    }

    /**
     * Builds the day as a Date in the default time zone; cal is not cleared, so it carries the
     * current time of day.
     */
    public boolean isPredicted(int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, day);
        Date date = cal.getTime();
        boolean result;
        // With a first start and an end no more than the user's cycle apart by
        // DateUtils.daysBetween, the period runs from start to end, both days included.
        if (firstStartDate != null) {
            if (firstEndDate != null && DateUtils.daysBetween(firstEndDate, firstStartDate) <= (UserHelper.getCycle())) {
                result = DateUtils.isSameDay(date, firstStartDate) || date.after(firstStartDate);
                result = result && (DateUtils.isSameDay(date, firstEndDate) || date.before(firstEndDate));
                return result;
            } else if (firstEndDate == null) {
                cal.clear();
                cal.setTime(firstStartDate);
                cal.add(Calendar.DAY_OF_YEAR, UserHelper.getBleedingCycle());
                Date end = cal.getTime();
                result = date.equals(firstStartDate) || date.after(firstStartDate);
                result = result && (date.equals(end) || date.before(end));
                return result;
            }
        } else if (firstEndDate != null) {
            if (DateUtils.isSameDay(date, firstEndDate)) {
                return true;
            }

            if (date.before(firstEndDate)) {
                cal.setTime(firstEndDate);
                if (cal.get(Calendar.DAY_OF_MONTH) <= UserHelper.getBleedingCycle()) {
                    return true;
                }
            }
        }

        // Days the first pair does not settle, including those where the first end is more than a
        // cycle from its start, are judged by the second pair.
        if (secondStartDate == null) {
            return false;
        } else {
            if (secondEndDate == null) {
                // A second start without an end lasts bleedingCycle days from secondStartDate.
                if (date.equals(secondStartDate)) {
                    return true;
                } else if (date.after(secondStartDate)) {
                    cal.setTime(secondStartDate);
                    cal.add(Calendar.DAY_OF_YEAR, UserHelper.getBleedingCycle());
                    Date end = cal.getTime();
                    result = date.before(end);
                    return result;
                } else {
                    return false;
                }
            } else if (DateUtils.daysBetween(secondEndDate, secondStartDate) <= UserHelper.getCycle()) {
                result = DateUtils.isSameDay(date, secondStartDate) || date.after(secondStartDate);
                result = result && (DateUtils.isSameDay(date, secondEndDate) || date.before(secondEndDate));
                return result;
            } else {
                return false;
            }
        }


    }

    /**
     * Years before 2000 return false without loading; any other month replaces the cached month
     * through loadMonth before the lookup.
     */
    public boolean isManualDay(int year, int month, int day) {
        if (year < 2000) {
            return false;
        }
        if (this.year == year && this.month == month) {
            return manualDays.contains(day);
        } else {
            loadMonth(year, month);
            return manualDays.contains(day);
        }
    }

    public int getYear() {
        return year;
    }

    /**
     * The update is unforced, so loading the month already held does nothing.
     */
    public void loadMonth(int year, int month) {
        update(year, month, false);
    }

    /**
     * The first end goes to firstEndDate and the next to secondEndDate; later ends are ignored.
     */
    public void addPeriodEnd(Date date) {
        if (firstEndDate == null) {
            firstEndDate = date;
        } else {
            if (secondEndDate == null) {
                secondEndDate = date;
            }
        }
    }

    /**
     * Asking about another month reloads the whole cache, so alternating between months rebuilds
     * it on every switch.
     */
    public boolean isPeriodDay(int year, int month, int day) {
        if (this.year == year && this.month == month) {
            return periodDays.contains(day) && !removedDays.contains(day);
        }

        loadMonth(year, month);
        return periodDays.contains(day) && !removedDays.contains(day);
    }

    public int getMonth() {
        return month;
    }

    public boolean isMonth(int year, int month) {
        return this.year == year && this.month == month;
    }

    /**
     * 判断一个日期是否是在月经期间
     *
     * @param date
     * @return
     */
    public boolean isPeriodDate(Date date) {
        if (date == null) {
            return false;
        }

        // Calendar.MONTH is 0-based; the +1 gives the 1-12 month that isPeriodDay and update
        // expect.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return isPeriodDay(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
    }
}
