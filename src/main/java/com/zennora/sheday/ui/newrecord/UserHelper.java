/*
 * Reads and writes the current user's settings. getCurrentUser loads the row for the uhid held in
 * preferences; when none is stored, it builds an unsaved User with uhid "tourist", so it never
 * returns null. Getters replace missing or out-of-range values with defaults. Each setter changes
 * one field and writes the whole user back through saveUser, which creates the tourist row on its
 * first save. Every call runs its own database lookup, so reading several fields costs several
 * queries.
 */
package com.zennora.sheday.ui.newrecord;

import android.text.TextUtils;

import com.zennora.library.utils.DLog;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.ui.newrecord.data.User;
import com.zennora.sheday.utils.DateUtils;

import java.util.Date;

public class UserHelper {

	public static int getBleedingCycle() {
		// User.getBleedingCycle reports a null column as 0. So an unset field, or a zero or
		// negative stored value, all give 4.
		int bleedingCycle = 4;
		User user = getCurrentUser();
		if (user != null && user.getBleedingCycle() > 0) {
			bleedingCycle = user.getBleedingCycle();
		}
		return bleedingCycle;
	}

	public static int getCycle() {
		// Same rule with a default of 28: unset, zero or negative stored values give 28, and a
		// stored 30 gives 30.
		int cycle = 28;
		User user = getCurrentUser();
		if (user != null && user.getCycle() > 0) {
			cycle = user.getCycle();
		}
		return cycle;
	}

	public static User getCurrentUser() {
		User user = UserDBManager.getUserByUhid(PrefHelper.getUhid());
		if (user == null) {
			user = new User();
			user.setUhid("tourist");
		}
		return user;
	}

	public static int getStatus() {
		// Only 0 is treated as unset, since User.getStatus maps null to 0, and it becomes 1.
		// Negative values pass through unchanged.
		int status = 1;
		User user = getCurrentUser();
		if (user != null && user.getStatus() != 0) {
			status = user.getStatus();
		}
		return status;
	}

	public static int getReligious() {
		// There is no range check here. The default of 3 for a null column comes from
		// User.getReligious.
		int religious = 3;
		User user = getCurrentUser();
		if (user != null) {
			religious = user.getReligious();
		}
		return religious;
	}

	public static void setReligious(int religious) {
		User user = getCurrentUser();
		if (user != null) {
			user.setReligious(religious);
			UserDBManager.saveUser(user);
		}
	}

	/**
	 * A user counts as registered only when it is non-null and its uhid is neither empty nor
	 * "tourist".
	 */
	public static boolean isRegisteredUser(User user) {
		boolean isValidUser = true;
		if (user == null) {
			isValidUser = false;
		} else if (TextUtils.isEmpty(user.getUhid())) {
			isValidUser = false;
		} else if ("tourist".equals(user.getUhid())) {
			isValidUser = false;
		}
		return isValidUser;
	}

	public static String getLastDay() {
		// Falls back to today's date, formatted by DateUtils.formatDate, when nothing is stored.
		// The fallback is not saved.
		String lastDay = DateUtils.formatDate(new Date());
		User user = getCurrentUser();
		if (user != null && !TextUtils.isEmpty(user.getLastDay())) {
			lastDay = user.getLastDay();
		}
		return lastDay;
	}

	public static void setLastDay(String lastDay) {
		User user = getCurrentUser();
		if (user != null) {
			user.setLastDay(lastDay);
			UserDBManager.saveUser(user);
		}
	}

	public static String getFbFirstName() {
		String name = "";
		User user = getCurrentUser();
		if (user != null && !TextUtils.isEmpty(user.getFbFirstName())) {
			name = user.getFbFirstName();
		}
		return name;
	}

	public static String getFbLastName() {
		String name = "";
		User user = getCurrentUser();
		if (user != null) {
			name = user.getFbLastName();
		}
		return name;
	}

	public static String getGLastName() {
		String name = "";
		User user = getCurrentUser();
		if (user != null && !TextUtils.isEmpty(user.getgLastName())) {
			name = user.getgLastName();
		}
		return name;
	}

	public static String getGFirstName() {
		String name = "";
		User user = getCurrentUser();
		if (user != null && !TextUtils.isEmpty(user.getgFirstName())) {
			name = user.getgFirstName();
		}
		return name;
	}

	/**
	 * The signed-in account's first and last name, from Facebook or else from Google; empty when
	 * neither is stored.
	 */
	public static String getNickName() {
		String first = getFbFirstName();
		String last = getFbLastName();
		if (TextUtils.isEmpty(first) && TextUtils.isEmpty(last)) {
			first = getGFirstName();
			last = getGLastName();
		}
		// Example: first "Ann" with last null gives "Ann " trimmed to "Ann". When neither Facebook
		// nor Google names are stored, the Google getters return "" and the result is "".
		return (first + " " + (last == null ? "" : last)).trim();
	}

	public static String getHeardImg() {
		User user = getCurrentUser();
		String heardImg = "";
		if (user != null) {
			heardImg = user.getHeardImg();
		}
		return heardImg;
	}

	public static void setHeardImg(String heardImg) {
		User user = getCurrentUser();
		if (user != null) {
			user.setHeardImg(heardImg);
			UserDBManager.saveUser(user);
			// The flag is raised after saveUser returns. saveUser does not report failures, so the
			// flag is set even when the write was only logged.
			PrefHelper.setHeardImgChanged(true);
		}
	}

	public static void setStatus(int status) {
		User user = getCurrentUser();
		if (user != null) {
			user.setStatus(status);
			UserDBManager.saveUser(user);
		}
	}

	public static void setCycle(int cycle) {
		User user = getCurrentUser();
		if (user != null) {
			user.setCycle(cycle);
			UserDBManager.saveUser(user);
		}
	}

	public static void setSex(String sex) {
		User user = getCurrentUser();
		if (user != null) {
			user.setSex(sex);
			UserDBManager.saveUser(user);
		}
	}

	public static void setBleedingCycle(int bleedingCycle) {
		User user = getCurrentUser();
		if (user != null) {
			user.setBleedingCycle(bleedingCycle);
			UserDBManager.saveUser(user);
		}
	}

	public static boolean isInitialized(User user) {
		boolean isInitalized = false;
		if (user != null) {
			DLog.logDebug("sheday", "isInitialized---:" + user.getUhid() + " " + user.getBleedingCycle() + " " + user.getCycle()
					+ " " + user.getStatus());
			// A tourist always counts as initialized. Any other user needs a nonzero bleeding
			// length, cycle and status, and each of these reads as 0 while its column is null.
			if ("tourist".equals(user.getUhid()) || (user.getBleedingCycle() != 0 && user.getCycle() != 0
					&& user.getStatus() != 0)) {
				isInitalized = true;
			}
		}
		return isInitalized;
	}
}
