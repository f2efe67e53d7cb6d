/*
 * Opens the month-analysis database through ORMLite, creates its single table on first open, and
 * caches the MonthAnalyseData DAO until the last user closes the shared helper.
 */
package com.zennora.sheday.analyse.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zennora.library.utils.DLog;

import java.sql.SQLException;

/**
 * The month analyses' own database; a process-wide singleton with a reference count, like
 * RecordDBHelper: every getHelper is matched by one close.
 */
public class AnalyseDBHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "AnalyseDBHelper";
    private static final String DATABASE_NAME = "analyse.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * helper and usageCounter change only under the class lock: getHelper is static synchronized
     * and close synchronizes on the class.
     */
    private static AnalyseDBHelper helper = null;
    private static int usageCounter = 0;

    private Dao<MonthAnalyseData, String> monthDataDao = null;

    private AnalyseDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized AnalyseDBHelper getHelper(Context context) {
        // The helper is built with the first caller's context; later callers' contexts are not
        // used.
        if (helper == null) {
            helper = new AnalyseDBHelper(context);
        }
        usageCounter++;
        return helper;
    }

    @Override
    public void close() {
        synchronized (AnalyseDBHelper.class) {
            // E.g. two getHelper calls and then two closes move the counter 1, 2, 1, 0; only the
            // second close shuts the database and clears the singleton, so the next getHelper
            // builds a fresh helper.
            if (--usageCounter == 0) {
                super.close();
                monthDataDao = null;
                helper = null;
            }
        }
    }

    public Dao<MonthAnalyseData, String> getMonthDataDao() throws SQLException {
        // Created on first use and reused until the last close drops it.
        if (monthDataDao == null) {
            monthDataDao = getDao(MonthAnalyseData.class);
        }
        return monthDataDao;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists leaves an existing month_analyse table untouched.
            TableUtils.createTableIfNotExists(connectionSource, MonthAnalyseData.class);
        } catch (SQLException e) {
            DLog.logError(TAG, "Can't create database", e);
            // Rethrown unchecked so opening the database fails instead of carrying on without its
            // table.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
