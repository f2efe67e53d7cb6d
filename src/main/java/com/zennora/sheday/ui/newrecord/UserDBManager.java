/*
 * Static helpers for the user table. Each method takes a reference from RecordDBHelper.getHelper,
 * runs one lookup or write through the User DAO, and releases the reference in a finally block, so
 * the shared helper's usage count ends where it started. SQLExceptions are logged and swallowed,
 * so callers get null or a silent no-op instead of an exception. Rows are keyed by uhid. The
 * "tourist" uhid marks a placeholder user: the social-id lookups never return it, and
 * replaceTouristUhid moves it to a real id.
 */
package com.zennora.sheday.ui.newrecord;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zennora.library.utils.DLog;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.ui.newrecord.data.RecordDBHelper;
import com.zennora.sheday.ui.newrecord.data.User;

import java.sql.SQLException;

public class UserDBManager {

	/**
	 * Returns null without touching the database when uhid is null or empty. It also returns null
	 * when no row has that id or when the query fails.
	 */
	public static User getUserByUhid(String uhid) {
		User user = null;
		if (TextUtils.isEmpty(uhid)) {
			return null;
		}
		RecordDBHelper helper = RecordDBHelper.getHelper(SheDayApp.getContext());
		try {
			Dao<User, String> dao = helper.getUserDao();
			user = dao.queryForId(uhid);
		} catch (SQLException e) {
			DLog.logError("hua", "ex:" + e.getMessage(), e);
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
		return user;
	}

	public static void deleteAllUsers() {
		RecordDBHelper helper = RecordDBHelper.getHelper(SheDayApp.getContext());
		try {
			Dao<User, String> userDao = helper.getUserDao();
			DeleteBuilder<User, String> db = userDao.deleteBuilder();
			// The clause selects every row whose uhid is set. Because saveUser never writes a user
			// without a uhid, this empties the rows that saveUser created.
			db.where().isNotNull("uhid");
			db.delete();
		} catch (SQLException e) {
			DLog.logError("hua", "ex:" + e.getMessage(), e);
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
	}

	public static void saveUser(User user) {
		// A user without a uhid has no primary key for createOrUpdate, so it is dropped here
		// instead of being written.
		if (user == null || TextUtils.isEmpty(user.getUhid())) {
			return;
		}
		RecordDBHelper helper = RecordDBHelper.getHelper(SheDayApp.getContext());
		try {
			Dao<User, String> userDao = helper.getUserDao();
			// Inserts when no row has this uhid; otherwise overwrites every column of that row
			// with this object's values, nulls included.
			userDao.createOrUpdate(user);
		} catch (SQLException e) {
			DLog.logError("hua", "ex:" + e.getMessage(), e);
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
	}

	public static User getUserByGId(String gId) {
		RecordDBHelper helper = RecordDBHelper.getHelper(SheDayApp.getContext());
		try {
			User user;
			Dao<User, String> userDao = helper.getUserDao();
			QueryBuilder<User, String> qb = userDao.queryBuilder();
			qb.where().eq("gId", gId);
			// Only the first matching row is used. If several rows share a gId, the query decides
			// which one comes back.
			user = qb.queryForFirst();
			if (user == null) {
				return null;
			}
			// A match whose uhid is empty or "tourist" counts as no match and falls through to the
			// final return null.
			if (!TextUtils.isEmpty(user.getUhid())) {
				if (!user.getUhid().equals("tourist")) {
					return user;
				}
			}
		} catch (SQLException e) {
			DLog.logError("hua", "ex:" + e.getMessage(), e);
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
		return null;
	}

	public static User getUserByFbId(String fbId) {
		RecordDBHelper helper = RecordDBHelper.getHelper(SheDayApp.getContext());
		try {
			User user;
			Dao<User, String> userDao = helper.getUserDao();
			QueryBuilder<User, String> qb = userDao.queryBuilder();
			// Follows the same rules as getUserByGId, but matches on the fbId column.
			qb.where().eq("fbId", fbId);
			user = qb.queryForFirst();
			if (user == null) {
				return null;
			}
			if (!TextUtils.isEmpty(user.getUhid())) {
				if (!user.getUhid().equals("tourist")) {
					return user;
				}
			}
		} catch (SQLException e) {
			DLog.logError("hua", "ex:" + e.getMessage(), e);
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
		return null;
	}

	/**
	 * Because uhid is the id column, createOrUpdate with the new value writes a row under newUhid;
	 * the "tourist" row is then deleted, so its settings are taken over only once.
	 */
	public static void replaceTouristUhid(String newUhid) {
		RecordDBHelper helper = RecordDBHelper.getHelper(SheDayApp.getContext());
		try {
			Dao<User, String> userDao = helper.getUserDao();
			QueryBuilder<User, String> qb = userDao.queryBuilder();
			qb.where().eq("uhid", "tourist");
			User user = qb.queryForFirst();
			// When no tourist row exists, nothing changes. If a row under newUhid already exists,
			// createOrUpdate overwrites it with the tourist's values.
			if (user != null) {
				user.setUhid(newUhid);
				userDao.createOrUpdate(user);
				userDao.deleteById("tourist");
			}
		} catch (SQLException e) {
			DLog.logError("hua", "ex:" + e.getMessage(), e);
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
	}
}
