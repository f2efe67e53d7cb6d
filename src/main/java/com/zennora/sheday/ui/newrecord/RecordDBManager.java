/*
 * Keeps a local table of Record rows through ORMLite, with every query and range delete filtered
 * on the uhid from PrefHelper. Each method that uses the DAO itself opens RecordDBHelper.getHelper
 * and closes it in a finally block, and most catch SQLException and return null, 0, false or
 * nothing instead of throwing. syncRecordsFromServer copies server records into the table, while
 * local edits go through saveOrUpdateRecord, which clears the uploaded flag that
 * getUnuploadedRecords selects on. The period-editing methods load a day with getRecordByDate,
 * then create or change records, using flow 105 for filled days and periodMark 0 on a start day, 1
 * on an end day and 2 in between; setPeriodStart and setPeriodEnd call the matching autoFill
 * method after saving the clicked day.
 */
package com.zennora.sheday.ui.newrecord;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.connect.supportlib.utils.SystemInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zennora.library.utils.DLog;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.proxy.PeriodMonthProxy;
import com.zennora.sheday.serverapi.loadrecord.LoadRecordApi;
import com.zennora.sheday.ui.newrecord.data.Record;
import com.zennora.sheday.ui.newrecord.data.RecordDBHelper;
import com.zennora.sheday.utils.DateUtils;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordDBManager {

    private static final String TAG = RecordDBManager.class.getSimpleName();

    /**
     * Returns -1 when logged out and -2 when offline, -2 on an empty list, a parse failure or any
     * exception, and 0 only once at least one item parsed to a non-null Record and was stored.
     */
    public static int syncRecordsFromServer() {
        if (!PrefHelper.isLoggedIn()) {
            return -1;
        }
        if (!SystemInfo.getInstance(SheDayApp.getContext()).isNetworkConnected()) {
            return -2;
        }
        String result = LoadRecordApi.loadRecords(PrefHelper.getLastSyncTime());
        try {
            // A result that is not a JSON object throws here and ends in the catch, so the method
            // returns -2 without touching the stored sync time.
            JSONObject resultObj = new JSONObject(result);
            // getJSONArray throws when "items" is missing, so the null check never decides
            // anything and only an empty array reaches the else branch.
            JSONArray ja = resultObj.getJSONArray("items");
            if (ja != null && ja.length() != 0) {
                // Stays -1 when every item parses to null, so the sync time is left unchanged in
                // that case.
                long serverTime = -1;
                for (int i = 0, count = ja.length(); i < count; i++) {
                    JSONObject item = ja.getJSONObject(i);
                    Record record = JSON.parseObject(item.toString(), Record.class);
                    if (record != null) {
                        DLog.logDebug("sheday", "record:" + record.getUhid());
                        insertRecordIfAbsent(record);
                        // This keeps the server time of the last item in array order, not the
                        // largest one: items with times 100 then 80 store 80.
                        serverTime = record.getServerTime();
                    }
                }
                if (serverTime != -1) {
                    PrefHelper.setLastSyncTime(serverTime);
                    return 0;
                }
            } else {
                return -2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DLog.logDebug("sheday", "load record:" + result);
        return -2;
    }

    /**
     * The month is 1-based. The search tries, in order, the earliest periodMark-0 record inside
     * the month, then the latest one before mid-month, then the earliest one after mid-month.
     */
    public static Record findFirstRecordInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        Date startOfMonth = calendar.getTime();
        // Next month's first day minus one millisecond gives the end of the last day, e.g. month 2
        // of a leap year ends on the 29th, so records at any time of the first and last days count.
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        Date endOfMonth = calendar.getTime();
        RecordDBHelper dbHelper = RecordDBHelper.getHelper(SheDayApp.getContext());
        Record match = null;
        try {
            Dao<Record, Long> dao = dbHelper.getRecordDao();
            QueryBuilder<Record, Long> builder = dao.queryBuilder();
            // Both bounds are inclusive. For month 3 of 2024 the range runs from 1 March 00:00 to
            // 31 March 23:59:59.999 local time.
            builder.where().between("date", startOfMonth.getTime(), endOfMonth.getTime())
                    .and().eq("periodMark", 0)
                    .and().eq("uhid", PrefHelper.getUhid());
            builder.orderBy("date", true);
            match = builder.queryForFirst();
            if (match == null) {
                // The end of the 15th of the month; Calendar's months are 0-based.
                calendar.set(year, month - 1, 15);
                Date midMonth = calendar.getTime();
                // reset clears the earlier where clause and ordering, so the conditions do not
                // pile up across the fallback queries.
                builder.reset();
                // The month itself had no match, so this in practice finds the latest matching
                // record before the month starts.
                builder.where().raw("date < " + midMonth.getTime())
                        .and().eq("periodMark", 0)
                        .and().eq("uhid", PrefHelper.getUhid());
                builder.orderBy("date", false);
                match = builder.queryForFirst();
            }
            if (match != null) {
                // This return inside try still runs the finally block, so the helper is closed on
                // every path.
                return match;
            }

            // The calendar already holds this instant; setting it again keeps the time at
            // 23:59:59.999 from the end-of-month step.
            calendar.set(year, month - 1, 15);
            Date midMonth = calendar.getTime();
            builder.reset();
            // As with the earlier fallback, no match exists inside the month, so this returns the
            // earliest one after the month ends, or null.
            builder.where().raw("date > " + midMonth.getTime())
                    .and().eq("periodMark", 0)
                    .and().eq("uhid", PrefHelper.getUhid());
            builder.orderBy("date", true);
            return builder.queryForFirst();
        } catch (SQLException ex) {
            DLog.logDebug("AnalyseManager", " ex:" + ex.getMessage());
        } finally {
            if (null != dbHelper) {
                dbHelper.close();
            }
        }
        return match;
    }

    /**
     * A limit of -1 returns every unuploaded row of the user; any other value caps the count.
     * Returns null on SQLException.
     */
    public static List<Record> getUnuploadedRecords(long limit) {
        RecordDBHelper dbHelper = RecordDBHelper.getHelper(SheDayApp.getContext());
        try {
            Dao<Record, Long> dao = dbHelper.getRecordDao();
            QueryBuilder<Record, Long> builder = dao.queryBuilder();
            builder.where()
                    .eq("uploaded", false)
                    .and()
                    .eq("uhid", PrefHelper.getUhid());
            if (limit != -1) {
                builder.limit(limit);
            }
            return builder.query();
        } catch (SQLException ex) {
            return null;
        } finally {
            if (null != dbHelper) {
                dbHelper.close();
            }
        }
    }

    public static List<Record> getRecordListByRange(Date start, Date end) {
        DLog.logDebug("hua", "getRecordListByRange:" + DateUtils.formatDate(start) + " " + DateUtils.formatDate(end));
        RecordDBHelper dbHelper = RecordDBHelper.getHelper(SheDayApp.getContext());
        try {
            Dao<Record, Long> dao = dbHelper.getRecordDao();
            QueryBuilder<Record, Long> builder = dao.queryBuilder();
            // The range is half-open, from start inclusive to end exclusive, sorted oldest first.
            // Returns null on failure.
            builder.where().raw("date >= " + start.getTime())
                    .and().raw("date < " + end.getTime())
                    .and().eq("uhid", PrefHelper.getUhid());
            builder.orderBy("date", true);
            return builder.query();
        } catch (SQLException ex) {
            DLog.logDebug("hua", "ex:" + ex.getMessage());
        } finally {
            if (null != dbHelper) {
                dbHelper.close();
            }
        }
        return null;
    }

    /**
     * createIfNotExists looks the row up by its id and inserts only when the id is not found, so a
     * row already present keeps its local values and is not overwritten by the server copy.
     */
    public static void insertRecordIfAbsent(Record record) {
        RecordDBHelper dbHelper = RecordDBHelper.getHelper(SheDayApp.getContext());
        try {
            Dao<Record, Long> dao = dbHelper.getRecordDao();
            dao.createIfNotExists(record);
        } catch (SQLException ex) {
            DLog.logDebug("hua", "ex:" + ex.getMessage());
        } finally {
            if (null != dbHelper) {
                dbHelper.close();
            }
        }
    }

    /**
     * A null record is ignored. createOrUpdate inserts when the id is not found, and any
     * SQLException is dropped silently.
     */
    public static void setRecordUploaded(Record record, boolean uploaded) {
        if (record != null) {
            record.setUploaded(uploaded);
            RecordDBHelper dbHelper = RecordDBHelper.getHelper(SheDayApp.getContext());
            try {
                Dao<Record, Long> dao = dbHelper.getRecordDao();
                dao.createOrUpdate(record);
            } catch (SQLException e) {
            } finally {
                if (null != dbHelper) {
                    dbHelper.close();
                }
            }
        }
    }

    /**
     * Deletes every record of the user that falls within the local calendar day containing the
     * given date.
     */
    public static void deleteRecordByDate(Date date) {
        String log = DateUtils.formatDate(date);
        DLog.logDebug("hua", "getRecordByDate:" + log);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);
        // Clearing and setting year, month and day leaves the time at midnight. For 14:30 on the
        // 5th the range is the 5th 00:00 up to, but not including, the 6th 00:00.
        cal.clear();
        cal.set(year, month, day);
        long start = cal.getTime().getTime();
        // DAY_OF_YEAR addition rolls into the next month or year, so 31 December is followed by 1
        // January.
        cal.add(Calendar.DAY_OF_YEAR, 1);
        long end = cal.getTime().getTime();
        RecordDBHelper dbHelper = RecordDBHelper.getHelper(SheDayApp.getContext());
        try {
            Dao<Record, Long> dao = dbHelper.getRecordDao();
            DeleteBuilder<Record, Long> builder = dao.deleteBuilder();
            builder.where().raw("date >=" + start)
                    .and()
                    .raw("date <" + end)
                    .and()
                    .eq("uhid", PrefHelper.getUhid());
            int result = builder.delete();
            DLog.logDebug("hua", "remove record of date" + log + " result:" + result);
        } catch (SQLException ex) {
            DLog.logDebug("hua", "ex:" + ex.getMessage());
        } finally {
            if (null != dbHelper) {
                dbHelper.close();
            }
        }
        DLog.logDebug("hua", "record is null:" + true);
    }

    /**
     * Loads every row of the user with flow above 0 and counts them in memory. Returns 0 on
     * failure.
     */
    public static int countFlowRecords() {
        int result = 0;
        RecordDBHelper dbHelper = RecordDBHelper.getHelper(SheDayApp.getContext());
        try {
            Dao<Record, Long> dao = dbHelper.getRecordDao();
            QueryBuilder<Record, Long> builder = dao.queryBuilder();
            builder.where().raw("flow > 0").and().eq("uhid", PrefHelper.getUhid());
            List<Record> list = builder.query();
            if (null != list) {
                result = list.size();
            }
        } catch (SQLException ex) {
            DLog.logDebug("hua", "ex:" + ex.getMessage());
        } finally {
            if (null != dbHelper) {
                dbHelper.close();
            }
        }
        return result;
    }

    /**
     * Looks for a record on the same day as the date. It fetches the first three records at or
     * after local midnight, oldest first, and keeps the first whose DateUtils.formatDate string
     * equals that of the date.
     */
    public static Record getRecordByDate(Date date) {
        String dateStr = DateUtils.formatDate(date);
        DLog.logDebug("hua", "getRecordByDate:" + dateStr);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);
        cal.clear();
        cal.set(year, month, day);
        Record record = null;
        RecordDBHelper dbHelper = RecordDBHelper.getHelper(SheDayApp.getContext());
        try {
            Dao<Record, Long> dao = dbHelper.getRecordDao();
            QueryBuilder<Record, Long> builder = dao.queryBuilder();
            builder.where().raw("date >=" + cal.getTime().getTime())
                    .and()
                    .eq("uhid", PrefHelper.getUhid());
            builder.orderBy("date", true);
            // Records of the target day sort ahead of later days, so a match, if any, is among
            // these rows. A day with several records returns the earliest. When the day has none,
            // only later days come back and the result is null.
            builder.limit(3L);
            List<Record> list = builder.query();
            if (list != null && list.size() > 0) {
                DLog.logDebug("hua", "getRecordByDate list size:" + list.size());
                for (Record item : list) {
                    Date d1 = new Date(item.getDate());
                    // The day difference is only logged; the match is decided by comparing
                    // strings.
                    long d = DateUtils.daysBetween(date, d1);
                    String recordDateStr = DateUtils.formatDate(d1);
                    DLog.logDebug("hua", "getRecordByDate: diff" + d + " " + recordDateStr);
                    if (dateStr.equals(recordDateStr)) {
                        record = item;
                        break;
                    }
                }
            }
        } catch (SQLException ex) {
            DLog.logDebug("hua", "ex:" + ex.getMessage());
        } finally {
            if (null != dbHelper) {
                dbHelper.close();
            }
        }
        DLog.logDebug("hua", "record is null:" + (record == null));
        return record;
    }

    /**
     * The record must not be null. Clearing uploaded before the write makes getUnuploadedRecords
     * return this row again.
     */
    public static void saveOrUpdateRecord(Record record) {
        record.setUploaded(false);
        RecordDBHelper dbHelper = RecordDBHelper.getHelper(SheDayApp.getContext());
        try {
            Dao<Record, Long> dao = dbHelper.getRecordDao();
            dao.createOrUpdate(record);
        } catch (SQLException ex) {
            DLog.logDebug("hua", "ex:" + ex.getMessage());
        } finally {
            if (null != dbHelper) {
                dbHelper.close();
            }
        }
    }

    public static Record getNextFlowRecordAfter(Date date) {
        RecordDBHelper dbHelper = RecordDBHelper.getHelper(SheDayApp.getContext());
        Record res = null;
        try {
            Dao<Record, Long> dao = dbHelper.getRecordDao();
            QueryBuilder<Record, Long> builder = dao.queryBuilder();
            // Strictly later than the exact instant given, and the earliest such record with flow
            // above 0.
            builder.where().raw("date > " + date.getTime())
                    .and()
                    .raw("flow > 0")
                    .and()
                    .eq("uhid", PrefHelper.getUhid());
            builder.orderBy("date", true);
            res = builder.queryForFirst();
        } catch (SQLException ex) {
            DLog.logDebug("hua", "ex:" + ex.getMessage());
        } finally {
            if (null != dbHelper) {
                dbHelper.close();
            }
        }
        return res;
    }

    public static void deleteRecord(Record record) {
        if (record != null) {
            RecordDBHelper dbHelper = RecordDBHelper.getHelper(SheDayApp.getContext());
            try {
                Dao<Record, Long> dao = dbHelper.getRecordDao();
                dao.delete(record);
            } catch (SQLException ex) {
                DLog.logDebug("hua", "ex:" + ex.getMessage());
            } finally {
                if (null != dbHelper) {
                    dbHelper.close();
                }
            }
        }
    }

    /**
     * Walks the user's records with isPeriod 0 dated on or before the date, newest first, looking
     * for a run of days with no gaps.
     */
    public static Record getFirstDayOfFirstCycleBeforeDate(Date date) {
        Record result = null;
        RecordDBHelper dbHelper = RecordDBHelper.getHelper(SheDayApp.getContext());
        try {
            Dao<Record, Long> dao = dbHelper.getRecordDao();
            QueryBuilder<Record, Long> builder = dao.queryBuilder();
            builder.where().raw("date <= " + date.getTime())
                    .and().raw("isPeriod = 0").and()
                    .eq("uhid", PrefHelper.getUhid());
            builder.orderBy("date", false);
            List<Record> list = builder.query();

            if (list == null || list.size() == 0) {
                return null;
            }
            int size = list.size();
            DLog.logDebug("AnalyseManager", "getFirstDayOfFirstCycleBeforeDate " + DateUtils.formatDate(date) + "size:" + size);
            if (size == 1) {
                return list.get(0);
            }
            // Each pair compares a record with the next older one. When DateUtils.daysBetween of
            // the pair exceeds 1, the newer record is returned. When no pair does, the oldest
            // record is returned.
            for (int i = 0; i < size - 1; i++) {
                Date d1 = new Date(list.get(i).getDate());
                Date d2 = new Date(list.get(i + 1).getDate());
                DLog.logDebug("AnalyseManager", "getFirstDayOfFirstCycleBeforeDate " + DateUtils.formatDate(d1) + " ---" + DateUtils.formatDate(d2));
                if (DateUtils.daysBetween(d1, d2) > 1) {
                    result = list.get(i);
                    break;
                }
            }
            if (result != null) {
                return result;
            }
            return list.get(size - 1);
        } catch (SQLException ex) {
            DLog.logDebug("AnalyseManager", " ex:" + ex.getMessage());
        } finally {
            if (null != dbHelper) {
                dbHelper.close();
            }
        }
        return result;
    }

    /**
     * Changes nothing when the day already has positive flow and is not marked removed. Otherwise
     * a missing day gets a new hand-added record with flow 105, and an existing day with flow 0 or
     * below gets flow 105. A removed day with positive flow keeps its flow.
     */
    public static void autoFillPrePeriodByHand(Date date) {

        DLog.logDebug("hua", "autoFillPrePeriod:" + DateUtils.formatDate(date));
        Record result = getRecordByDate(date);
        if (result == null || result.getFlow() <= 0 || result.isRemovedPeriod()) {

            RecordDBHelper dbHelper = RecordDBHelper.getHelper(SheDayApp.getContext());
            try {
                Dao<Record, Long> dao = dbHelper.getRecordDao();
                if (result == null) {
                    result = new Record();
                    result.setDate(date.getTime());
                    result.setFlow(105);
                    result.setAddByHand(true);
                } else if (result.getFlow() <= 0) {
                    result.setFlow(105);
                }
                // Every filled day ends up not removed, with isPeriod 0, and flagged for upload.
                // Errors are dropped silently.
                result.setRemovedPeriod(false);
                result.setIsPeriod(0);
                result.setUploaded(false);
                dao.createOrUpdate(result);
            } catch (SQLException ex) {
            } finally {
                if (null != dbHelper) {
                    dbHelper.close();
                }
            }
        }
    }

    /**
     * Same fill rule as autoFillPrePeriodByHand, but new records are marked as not hand-added.
     * isPeriod and uploaded are left as they are, so an already uploaded row is not picked up
     * again by getUnuploadedRecords.
     */
    public static void autoFillPrePeriodAuto(Date date) {

        DLog.logDebug("hua", "autoFillPrePeriod:" + DateUtils.formatDate(date));
        Record result = getRecordByDate(date);
        if (result == null || result.getFlow() <= 0 || result.isRemovedPeriod()) {

            RecordDBHelper dbHelper = RecordDBHelper.getHelper(SheDayApp.getContext());
            try {
                Dao<Record, Long> dao = dbHelper.getRecordDao();
                if (result == null) {
                    result = new Record();
                    result.setDate(date.getTime());
                    result.setFlow(105);
                    result.setAddByHand(false);
                } else if (result.getFlow() <= 0) {
                    result.setFlow(105);
                }
                result.setRemovedPeriod(false);
                dao.createOrUpdate(result);
            } catch (SQLException ex) {
            } finally {
                if (null != dbHelper) {
                    dbHelper.close();
                }
            }
        }
    }

    /**
     * Does nothing when the day has no record.
     */
    public static void cancelPeriod(Date date) {
        Record result = getRecordByDate(date);
        if (result != null) {
            RecordDBHelper dbHelper = RecordDBHelper.getHelper(SheDayApp.getContext());
            try {
                // This must be worked out before setFlow(0). Reading it afterwards would always
                // see flow other than 105 and keep every record. Only rows that were not
                // hand-added and still hold flow 105 are deleted.
                boolean userEntered = result.isAddByHand() || (result.getFlow() != 105);
                result.setFlow(0);
                result.setRemovedPeriod(true);
                result.setIsPeriod(-1);
                DLog.logDebug("hua", "cancelPeriod:" + DateUtils.formatDate(date));
                Dao<Record, Long> dao = dbHelper.getRecordDao();
                // auto-filled records are dropped, the others are kept as removed
                if (!userEntered) {
                    dao.delete(result);
                } else {
                    dao.createOrUpdate(result);
                }
            } catch (SQLException ex) {
            } finally {
                if (null != dbHelper) {
                    dbHelper.close();
                }
            }
        }
    }

    /**
     * Unlike cancelPeriod, a day without a record still gets a new row, so the cancellation is
     * stored and uploaded. An existing row gets flow 0 and periodMark 2.
     */
    public static void markPeriodCancelled(Date date) {
        Record record = getRecordByDate(date);
        RecordDBHelper dbHelper = RecordDBHelper.getHelper(SheDayApp.getContext());
        try {
            if (record == null) {
                record = new Record();
                record.setDate(date.getTime());
                record.setAddByHand(false);
            } else {
                record.setFlow(0);
                record.setPeriodMark(2);
            }
            record.setRemovedPeriod(true);
            record.setIsPeriod(-1);
            record.setUploaded(false);
            DLog.logDebug("hua", "cancelPeriod:" + DateUtils.formatDate(date));
            dbHelper.getRecordDao().createOrUpdate(record);
        } catch (SQLException ex) {
        } finally {
            if (null != dbHelper) {
                dbHelper.close();
            }
        }
    }

    /**
     * Ignores the removed flag. A removed day with positive flow is left alone, and a removed day
     * with flow 0 or below gets flow 105 but stays marked removed.
     */
    public static void autofillIfNotExist(Date date) {
        DLog.logDebug("dahua", " autofillIfNotExist:" + DateUtils.formatDate(date));
        Record result = getRecordByDate(date);
        if (result == null || result.getFlow() <= 0) {
            if (result == null) {
                result = new Record();
                result.setDate(date.getTime());
                result.setFlow(105);
                result.setAddByHand(false);
            } else {
                result.setFlow(105);
            }
            saveOrUpdateRecord(result);
        }
    }

    /**
     * Starting the day before the date, cancels each earlier day with cancelPeriod and stops at
     * the first day the proxy does not report as a period date.
     */
    public static void clearAutoFilledPeriodsBefore(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        // Calendar months are 0-based and the proxy takes a 1-based month, hence the +1. The proxy
        // is built once, for the date's own month.
        PeriodMonthProxy proxy = PeriodMonthProxy.create(year, month + 1);
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        Date check = calendar.getTime();
        while (proxy.isPeriodDate(check)) {
            cancelPeriod(check);
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            check = calendar.getTime();
        }
    }

    /**
     * The clicked day becomes a start mark (periodMark 0). It gets flow 105 only when it had no
     * record or flow 0 or below, and a day with positive flow keeps its flow and hand-added flag.
     * Always returns true.
     */
    public static boolean setPeriodStart(Date date) {
        DLog.logDebug("wifi", "---------------setPeriodStart:" + DateUtils.formatDate(date));
        Record record = getRecordByDate(date);
        if (record == null) {
            record = new Record();
            record.setDate(date.getTime());
            record.setFlow(105);
            record.setAddByHand(true);
        } else if (record.getFlow() <= 0) {
            record.setFlow(105);
            record.setAddByHand(true);
        }
        record.setRemovedPeriod(false);
        record.setPeriodMark(0);
        saveOrUpdateRecord(record);
        autoFillWhenClickStart(date);
        return true;
    }

    /**
     * The clicked day becomes an end mark (periodMark 1) and is filled the same way as a start
     * day. The days before it are then filled back, and the stored last day moves forward only
     * when this date is later.
     */
    public static boolean setPeriodEnd(Date date) {
        Record record = getRecordByDate(date);
        if (record == null) {
            record = new Record();
            record.setDate(date.getTime());
            record.setFlow(105);
            record.setAddByHand(true);
        } else {
            if (record.getFlow() <= 0) {
                record.setFlow(105);
                record.setAddByHand(true);
            }
            record.setRemovedPeriod(false);
        }
        record.setPeriodMark(1);
        saveOrUpdateRecord(record);
        autoFillWhenClickEnd(date);
        Date last = DateUtils.parseDate(UserHelper.getLastDay());
        if (last.before(date)) {
            UserHelper.setLastDay(DateUtils.formatDate(date));
        }
        return true;
    }

    /**
     * Fills the getBleedingCycle() - 1 days after the start. With a cycle of 5 and a start on the
     * 1st, the 2nd to 5th are filled. Existing days in that span become periodMark 2, and their
     * flow is raised to 105 only when it is 0 or below.
     */
    public static void autoFillWhenClickStart(Date date) {
        DLog.logDebug("wifi", "autoFillWhenClickStart");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        int pd = UserHelper.getBleedingCycle();
        for (int i = 1; i < pd; i++) {
            Date next = calendar.getTime();
            Record result = getRecordByDate(next);
            if (result == null) {
                result = new Record();
                result.setDate(next.getTime());
                result.setFlow(105);
                result.setAddByHand(false);
            } else {
                if (result.getFlow() <= 0) {
                    result.setFlow(105);
                }
                result.setPeriodMark(2);
            }
            result.setRemovedPeriod(false);
            saveOrUpdateRecord(result);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            Log.d("wifi", "auto fill:" + DateUtils.formatDate(calendar.getTime()));
        }
        // The calendar now points at the start plus the cycle length, or at the next day when the
        // cycle is 1 or less. Following days that are not hand-added and hold flow 105 are deleted
        // one by one, and the first day that has no record or was entered by the user stops the
        // cleanup.
        Record result = getRecordByDate(calendar.getTime());
        while (result != null && !result.isAddByHand() && result.getFlow() == 105) {
            Log.d("wifi", "1 remove record:" + DateUtils.formatDate(calendar.getTime()));
            deleteRecord(result);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            result = getRecordByDate(calendar.getTime());
        }
    }

    /**
     * Walks backward from the day before the end for at most getBleedingCycle() - 1 days. With a
     * cycle of 5 and an end on the 10th, the 9th down to the 6th are checked.
     */
    public static void autoFillWhenClickEnd(Date date) {
        Log.d("wifi", "autoFillWhenClickEnd-----:" + DateUtils.formatDate(date));
        int pd = UserHelper.getBleedingCycle();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        for (int i = pd - 1; i > 0; i--) {
            Date d1 = calendar.getTime();
            Record result = getRecordByDate(d1);
            // Covers a missing day, flow 0 or below, or a removed day. New rows are not hand-added
            // and get flow 105.
            if (result == null || result.getFlow() <= 0 || result.isRemovedPeriod()) {
                if (result == null) {
                    result = new Record();
                    result.setDate(d1.getTime());
                    result.setFlow(105);
                    result.setAddByHand(false);
                } else {
                    // A removed day with positive flow is restored as periodMark 2 and ends the
                    // walk.
                    if (result.getFlow() > 0) {
                        result.setPeriodMark(2);
                        result.setRemovedPeriod(false);
                        saveOrUpdateRecord(result);
                        break;
                    }
                    result.setFlow(105);
                    result.setRemovedPeriod(false);
                    // An older end mark reached from a later end turns into a middle day.
                    if (result.getPeriodMark() == 1) {
                        result.setPeriodMark(2);
                    }
                }
                saveOrUpdateRecord(result);
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                Log.d("dawifi", "auto fill:" + DateUtils.formatDate(calendar.getTime()));
            } else {
                // The period's start mark bounds the fill and stays as it is.
                if (result.getPeriodMark() == 0) {
                    break;
                }
                Log.d("dawifi", "auto fill continue:" + DateUtils.formatDate(calendar.getTime()));
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                // A day that already has flow and is not removed, and is not a start, becomes a
                // middle day, and the walk goes on.
                result.setPeriodMark(2);
                saveOrUpdateRecord(result);
            }
        }
    }

    /**
     * True when a removed period day lies within the period length before the date.
     */
    public static boolean hasRemovedPeriodInCycle(Date date) {
        // Both ends of the window are inclusive and keep the time of day. With a cycle of 5 and
        // 08:00 on the 10th, the window runs from 08:00 on the 5th, so a removed record at 07:00
        // on the 5th is not counted. Returns false on failure.
        RecordDBHelper dbHelper = RecordDBHelper.getHelper(SheDayApp.getContext());
        try {
            Dao<Record, Long> dao = dbHelper.getRecordDao();
            QueryBuilder<Record, Long> builder = dao.queryBuilder();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_YEAR, -UserHelper.getBleedingCycle());
            Date start = calendar.getTime();
            builder.where().raw("date <= " + date.getTime()).and().raw("date >= " + start.getTime()).and().eq("removedPeriod", true).and().eq("uhid", PrefHelper.getUhid());
            Record result = builder.queryForFirst();
            if (result != null) {
                return true;
            }
        } catch (SQLException ex) {
            DLog.logDebug("AnalyseManager", " ex:" + ex.getMessage());
        } finally {
            if (null != dbHelper) {
                dbHelper.close();
            }
        }
        return false;
    }

}
