/*
 * Shared SQLite helper for record.db, which holds the record, Menstrual and user tables. getHelper
 * hands out a single instance and counts references. Each caller must pair it with close, and only
 * the close that brings the count to zero closes the database and clears the singleton. DAOs are
 * created lazily and cached on the instance. The database passed to onCreate, onUpgrade and
 * onDowngrade is remembered and returned by getWritableDatabase, so DAO calls made inside those
 * callbacks reuse it.
 */
package com.zennora.sheday.ui.newrecord.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zennora.library.utils.DLog;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class RecordDBHelper extends OrmLiteSqliteOpenHelper {

	private final String TAG = "RecordHelper";

	private static final String DATABASE_NAME = "record.db";
	/**
	 * Raising this number triggers onUpgrade on existing installs. Only the step from 7 to 8 has a
	 * migration.
	 */
	private static final int DATABASE_VERSION = 8;

	private static final AtomicInteger usageCounter = new AtomicInteger(0);
	private static RecordDBHelper helper = null;
	private static final ReentrantLock lock = new ReentrantLock();

	private Dao<Record, Long> recordDao = null;
	private Dao<Menstrual, String> menstrualDao = null;
	private Dao<User, String> userDao = null;

	private SQLiteDatabase mDefaultWritableDatabase = null;

	private RecordDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The method is synchronized and also takes the same lock as close. This keeps a count
	 * increment from interleaving with a teardown.
	 */
	public static synchronized RecordDBHelper getHelper(Context context) {
		lock.lock();
		if (helper == null) {
			helper = new RecordDBHelper(context);
		}
		usageCounter.incrementAndGet();
		lock.unlock();
		return helper;
	}

	@Override
	public void close() {
		lock.lock();
		// Example: two getHelper calls raise the count to 2. The first close lowers it to 1 and
		// leaves the database open. The second reaches 0 and closes it, so the next getHelper
		// builds a new instance.
		if (usageCounter.decrementAndGet() == 0) {
			super.close();
			recordDao = null;
			menstrualDao = null;
			helper = null;
		}
		lock.unlock();
	}

	public Dao<Menstrual, String> getMenstrualDao() throws SQLException {
		if (menstrualDao == null) {
			menstrualDao = getDao(Menstrual.class);
		}
		return menstrualDao;
	}

	public Dao<Record, Long> getRecordDao() throws SQLException {
		if (recordDao == null) {
			recordDao = getDao(Record.class);
		}
		return recordDao;
	}

	public Dao<User, String> getUserDao() throws SQLException {
		if (userDao == null) {
			userDao = getDao(User.class);
		}
		return userDao;
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		// Inside the lifecycle callbacks, calling the parent's getWritableDatabase would reopen
		// the database recursively. Returning the saved instance avoids that.
		return mDefaultWritableDatabase != null ? mDefaultWritableDatabase : super.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		mDefaultWritableDatabase = database;
		try {
			DLog.logDebug(TAG, "onCreate");
			TableUtils.createTableIfNotExists(connectionSource, Record.class);
			TableUtils.createTableIfNotExists(connectionSource, Menstrual.class);
			TableUtils.createTableIfNotExists(connectionSource, User.class);
		} catch (SQLException e) {
			DLog.logError(TAG, "Can't create database", e);
			// Rethrown so that a failed table creation aborts opening the database.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		mDefaultWritableDatabase = database;
		ConnectionSource connectionSource = getConnectionSource();
		if (connectionSource == null)
			return;

		try {
			DLog.logError(TAG, "onDowngrade", null);
			// A downgrade discards all stored data: each table is dropped, with missing ones
			// ignored, and then recreated empty.
			TableUtils.dropTable(connectionSource, Record.class, true);
			TableUtils.dropTable(connectionSource, Menstrual.class, true);
			TableUtils.dropTable(connectionSource, User.class, true);

			onCreate(database, connectionSource);
		} catch (SQLException e) {
			DLog.logError(TAG, "Can't drop databases", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectSource, int oldVersion, int newVersion) {
		mDefaultWritableDatabase = database;
		try {
			int current = oldVersion;
			// Steps one version at a time. An upgrade from 6 to 8 visits 6, which has no case, and
			// then 7. Each case must move the schema exactly one version forward.
			while (current < newVersion) {
				switch (current) {
				case 7:
					// version 7 -> 8 adds the periodMark and isPeriod columns
					// one statement per call: execSQL runs only the first of several
					getRecordDao().executeRawNoArgs("alter table record add periodMark integer");
					getRecordDao().executeRawNoArgs("alter table record add " + " isPeriod integer");
					break;
				}
				current++;
			}
		} catch (SQLException e) {
			DLog.logError(TAG, "Can't onUpgrade", e);
			throw new RuntimeException(e);
		}
	}
}
