/*
 * Chooses which encyclopedia articles to push. It reads the current uhid's Record rows and turns
 * them into condition ids, push-time ids and subcataValue LIKE clauses, which it splices into raw
 * where clauses on the Article table. getRecommendArticles and getInTimeArticles are the entry
 * points: they call getPushConditionIds, getPushTimeIds and the subcata builders, which in turn
 * call the boolean record checks. Almost every check depends on getPredictedDate and
 * isInCycleWindow, and both are recomputed from the clock and UserHelper on every call. Each
 * database method opens its own helper, closes it in finally, and on an exception logs it and
 * returns its default value.
 */
package com.zennora.sheday.data.encyclopedia;

import android.text.TextUtils;

import com.connect.supportlib.utils.SystemInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zennora.library.utils.DLog;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.data.encyclopedia.dao.Article;
import com.zennora.sheday.data.encyclopedia.dao.ArticleDBHelper;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.ui.newrecord.UserHelper;
import com.zennora.sheday.ui.newrecord.data.Record;
import com.zennora.sheday.ui.newrecord.data.RecordDBHelper;
import com.zennora.sheday.utils.DateUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class PushManager {
	
	/**
	 * Always returns false, and no method in this class reads it.
	 */
	public static  boolean isDisabled() {
		return false;
	}

    /**
     * 按推送次数升序，优先返回推送次数少的文章
     */
	public static  List<Article> getRecommendArticles(long count) {
		// ret stays null when the query throws, so callers get null rather than an empty list on a
		// database error.
		List<Article> ret = null;
		ArticleDBHelper helper = ArticleDBHelper.getHelper(SheDayApp.getContext());
		try {
			Dao<Article, Long> dao = helper.getArticleDao();
			QueryBuilder<Article, Long> builder = dao.queryBuilder();
			// On small screens none of the three filters apply, so the result is simply the count
			// least-pushed articles of any condition, time or mode.
			if (!SystemInfo.getInstance(SheDayApp.getContext()).isSmallScreen()) {
				String currentTip = getCurrentSubcataConditions();
				// The leading " or " lets the subcata clause sit inside the same parentheses as
				// the pushCondition id list, so an article passes on either one; an empty clause
				// leaves only the id list.
				if (!TextUtils.isEmpty(currentTip)) {
					currentTip = " or " + currentTip;
				}
				int selectMode = UserHelper.getStatus();
				// The three raw clauses are joined with and. Both id lists are comma lists of
				// integers such as "1,4,32", built fresh here by running every record check.
				builder.where().raw("(pushCondition in (" + getPushConditionIds() + ")" + currentTip + ")").and()
						.raw("pushTime in (" + getPushTimeIds() + ")").and().raw(getSelectModeCondition(selectMode));
				// The log line calls getPushConditionIds and getPushTimeIds a second time, so each
				// record check and its query runs twice per call.
				DLog.logDebug("push", " getRecommendArticles where:  (pushCondition in (" + getPushConditionIds() + ")" + currentTip
						+ ") and pushTime in (" + getPushTimeIds() + ") and " + getSelectModeCondition(selectMode));
			}
			builder.limit(count);
			// Ascending pushCount puts the least-pushed articles first. increasePushCount raises
			// the count, so a pushed article sinks on later calls.
			builder.orderBy("pushCount", true);
			ret = builder.query();
			DLog.logDebug("push", " getRecommendArticles list size:" + ret.size());
		} catch (SQLException e) {
			DLog.logDebug("push", "790ex:" + e.getMessage());
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
		return ret;
	}

	/**
	 * Reads up to 60 newest records for the uhid (while inside the period window, only those
	 * before the day before the predicted date) and walks them from oldest to newest. Each flow
	 * record whose next newer record is at most one day later counts as one link. The first flow
	 * record followed by a wider gap stops the walk, while records without flow are skipped
	 * without stopping it. For example, flow on days 1, 2 and 3 followed by a record on day 10
	 * gives two links, so the result is true; three or more links give false.
	 */
	public static boolean hasLightRecentFlow() {
		boolean result = false;
		boolean cyc = isInCycleWindow(); // 是否正处于本次经期之内
		RecordDBHelper helper = RecordDBHelper.getHelper(SheDayApp.getContext());
		try {
			QueryBuilder<Record,Long> builder = helper.getRecordDao().queryBuilder();
			builder.where().eq("uhid", PrefHelper.getUhid());
			builder.orderBy("date", false);
			// The limit caps how far back the walk can reach; the descending order means the
			// newest 60 records are the ones kept.
			builder.limit(60L);
			if (cyc) {
				Date p = DateUtils.parseDate(getPredictedDate());
				Calendar c = Calendar.getInstance();
				c.setTime(p);
				// Moves the cut-off to one day before the predicted date.
				c.add(Calendar.DAY_OF_YEAR, -1);
				p = c.getTime();
				// where() starts a new condition, so the uhid filter is given again.
				builder.where().eq("uhid", PrefHelper.getUhid()).and().raw("date < " + p.getTime());
			}
			List<Record> list = builder.query();
			List<Date> dates = new ArrayList<Date>();
			if (list != null && !list.isEmpty()) {
				for (Record r : list) {
					dates.add(new Date(r.getDate()));
				}
				
				int size = dates.size();
				Record record = null;
				// A single record is judged on its own, since the loop below needs a newer
				// neighbour to compare with.
				if (list.size() == 1) {
					record = list.get(0);
					if (record.getFlow() > 0) {// 只有一条记录时，看其是否有经量
						result = true;
					}
				} else {
					int temp = 0;
					
					// The loop stops at i = 1, so the newest record is only ever used as the
					// neighbour of the one before it and is never counted itself.
					for (int i = size - 1; i > 0; i--) {	
						record = list.get(i);
						if (record.getFlow() > 0) {
							if (DateUtils.daysBetween(dates.get(i - 1), dates.get(i)) <= 1) {// 日期相差不大于1代表 连续经期
								temp++;
							} else {
								break;
							}
						}
					}

					// True for zero, one or two links, including when no record in the list has
					// flow.
					result = temp <= 2;
				}
			}
		} catch (SQLException e) {
			DLog.logDebug("push", "379ex:" + e.getMessage());
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
		return result;
	}

    //本次经期内的记录是否都为101
	public static  boolean hasSpecialFlowRecord() {
		// Returns false outside the period window without touching the database. Inside it, reads
		// every record dated on or after the predicted date, in no set order. Returns true only
		// when the list is non-empty and the loop reaches the end with each flow equal to 101; the
		// first other value ends the loop with false.
		boolean result = false;
		boolean cyc = isInCycleWindow(); // 是否正处于本次经期之内
		if (!cyc) {return result;}
		RecordDBHelper helper = RecordDBHelper.getHelper(SheDayApp.getContext());
		try {
			QueryBuilder<Record,Long> builder = helper.getRecordDao().queryBuilder();
			Date p = DateUtils.parseDate(getPredictedDate());
			// The date column is compared with epoch milliseconds, the same unit Record.getDate is
			// turned into a Date with elsewhere in this class.
			builder.where().raw("date >=" + p.getTime()).and().eq("uhid", PrefHelper.getUhid());
			List<Record> list = builder.query();
			if (list != null && !list.isEmpty()) {
				for (Record r : list) {
					if (r.getFlow() == 101) { result = true;}else { result = false; break;}
				}
			}
		} catch (SQLException e) {
			DLog.logDebug("push", "418ex:" + e.getMessage());
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
		return result;
	}

	public static  boolean hasFrequentSpotting() {
		// Uses the same period-window query as hasSpecialFlowRecord but counts every returned
		// record whose flow is 104, in any order and whether or not they are adjacent. For
		// example, flows 104, 101, 104, 104 give 3, which is enough for true; an empty list or a
		// failure gives false.
		boolean result = false;
		boolean cyc = isInCycleWindow(); // 是否正处于本次经期之内
		if (!cyc) {return result;}
		RecordDBHelper helper = RecordDBHelper.getHelper(SheDayApp.getContext());
		try {
			QueryBuilder<Record,Long> builder = helper.getRecordDao().queryBuilder();
			Date p = DateUtils.parseDate(getPredictedDate());
			builder.where().raw("date >=" + p.getTime()).and().eq("uhid", PrefHelper.getUhid());
			List<Record> list = builder.query();
			if (list != null && !list.isEmpty()) {
					
					int temp = 0;
					Iterator<Record> iterator = list.iterator();
					while (true) {
						if (iterator.hasNext()) {
							Record	record = iterator.next();
							if (record.getFlow() == 104) {
								temp++;
							}
						}else {break;}
					}
					if (temp > 2) {// 本次经期内超过两条记录为104
						result = true;
					}
			}
		}catch (java.sql.SQLException e) {
			
			DLog.logDebug("push", "456ex:" + e.getMessage());
		}finally {
			if (helper != null) {
				helper.close();
			}
		}
		return result;
	}

	/**
	 * 经期不规律
	 */
	public static  boolean isIrregularCycle() {
		// Looks at up to 60 newest records before the predicted date and needs at least three of
		// them before judging.
		RecordDBHelper helper = RecordDBHelper.getHelper(SheDayApp.getContext());
		try {
			QueryBuilder<Record,Long> builder = helper.getRecordDao().queryBuilder();
			Date p = DateUtils.parseDate(getPredictedDate());
			builder.where().raw("date < " + p.getTime()).and().eq("uhid", PrefHelper.getUhid());
			builder.orderBy("date", false);
			builder.limit(60L);
			List<Record> list = builder.query();
			if (list == null || list.isEmpty() || list.size() < 3)  return false;
			Date startDate = null;
			int size = list.size();
			// Walks from the oldest record toward newer ones and stops at the first flow record
			// whose next newer record is more than one day later. The date kept is therefore the
			// last day of the oldest run of flow records in the list. For example, flow on days 0
			// to 4 with the next record on day 10 keeps day 4.
			for (int i = size - 1; i > 0; i--) {
				if (list.get(i).getFlow() <= 0) continue;
					Date date = new Date(list.get(i).getDate());
					if (DateUtils.daysBetween(new Date(list.get(i - 1).getDate()), date) <= 1) continue;
						startDate = date;
						break;
					
			}
			// Without a flow record followed by a gap of more than one day there is nothing to
			// judge, so the answer is "regular". A gap outside 25–35 days between that start and
			// the prediction counts as irregular.
			if (startDate == null) return false;
			long a = DateUtils.daysBetween(p, startDate);
			if (a > 35 || a < 25) return true;
			// The second test measures from that date back to the oldest record. In the example
			// above, day 4 against an oldest record on day 0 gives a span of 4, which lies in 3 to
			// 7, so the cycle counts as regular.
			a = DateUtils.daysBetween(startDate, new Date(list.get(size - 1).getDate()));
			if (a >= 3 && a <= 7) return false;
			return true;
		}catch (SQLException e) {
			DLog.logDebug("push", "506ex:" + e.getMessage());
		}finally {
			if (helper != null) {
				helper.close();
			}
		}
		// Reached only after a SQLException, which counts as regular.
		return false;
	}
	
	public static  boolean isPeriodLengthIrregular() {
		// Measures the days between now and the predicted date first; more than 35 counts as
		// irregular without any query.
		Date t = new Date(); long a;
		Date predict = DateUtils.parseDate(getPredictedDate());
		a = DateUtils.daysBetween(t, predict);
		if (a > 35) {return true;}
		RecordDBHelper helper = RecordDBHelper.getHelper(SheDayApp.getContext());
		int size;
		try {
			QueryBuilder<Record,Long> builder = helper.getRecordDao().queryBuilder();
			builder.where().raw("date < " + t.getTime()).and().eq("uhid", PrefHelper.getUhid());
			builder.orderBy("date", false);
			builder.limit(60L);
			List<Record> list = builder.query();
			// With no records before now there is nothing to judge, so the result is false.
			if (list == null || list.isEmpty()) return false;
			
				// With a single record the answer rests on that earlier gap alone: more than 7
				// days gives true, otherwise false.
				if (a > 7) {
					if (list.size() == 1) {return true;}
				} else {
					if (list.size() == 1) {return false;}
				}

				size = list.size();
				// The oldest fetched record, whatever its flow, is the reference point. When it is
				// within one day of now, the run check is skipped and the method returns false at
				// the end.
				Date startDate = new Date(list.get(size - 1).getDate());
				if (DateUtils.daysBetween(t, startDate) > 1) {
					Date endDate = null;
					// Same walk as in isIrregularCycle: starting from the oldest, the first flow
					// record whose next newer record is more than a day later marks where the
					// oldest flow run ends.
					for (int i = size - 1; i > 0; i--) {
						if (list.get(i).getFlow() <= 0)	continue;
						Date date = new Date(list.get(i).getDate());
						Date nextDate = new Date(list.get(i - 1).getDate());
						if (DateUtils.daysBetween(nextDate, date) <= 1 && nextDate != null) continue;
							endDate = date;
							break;
					}

					if (endDate == null) return false;
					// The length of that run is measured from the oldest record. For example, an
					// oldest record on day 0 and a run ending on day 5 give 5, which lies in 3 to
					// 7, so false; lengths outside 3 to 7 give true.
					a = DateUtils.daysBetween(endDate, startDate);
					return a >= 3 && a <= 7 ? false : true;
				}
		} catch (SQLException e) {
			DLog.logDebug("push", "570ex:" + e.getMessage());
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
		return false;
	}

	public static  boolean hasLongRunOfSexZero() {
		// Reads up to 30 newest records before the predicted date. For example, sex values 0, 0,
		// 2, 0, 0, 0, 0, 0 give runs of 2 and 5, so max is 5 and the result is true. Runs count
		// list positions, so a gap of days between two zero records does not break a run.
		boolean result = false;
		RecordDBHelper helper = RecordDBHelper.getHelper(SheDayApp.getContext());
		try {
			QueryBuilder<Record,Long> builder = helper.getRecordDao().queryBuilder();
			Date p = DateUtils.parseDate(getPredictedDate());
			builder.where().raw("date < " + p.getTime()).and().eq("uhid", PrefHelper.getUhid());
			builder.orderBy("date", false);
			builder.limit(30L);
			List<Record> list = builder.query();
			if (list != null && !list.isEmpty()) {
					int max = 0; 
					int temp = 0;
					Iterator<Record> iterator = list.iterator();
					while (true) {
						if (iterator.hasNext()) {
							Record	record = iterator.next();
							// Counts runs of sex == 0 records, newest first. A run still open at
							// the end of the list is compared with max after the loop.
							if (record.getSex() == 0) {
								temp++;
								continue;
							}else {
								if (max < temp) {
									max = temp;
								}
								temp = 0;
							}
						}else {break;}
					}
					if (max < temp) {
						max = temp;
					}
					if (max >= 5) {
						result = true;
					}
					
			}
			
			
			
		} catch (SQLException e) {
			DLog.logDebug("push", "610ex:" + e.getMessage());
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
		return result;
	}

	public static  boolean hasNoSexRecords() {
		// result starts true, so an empty list or a SQLException also reports no sex records. The
		// first of the 30 newest records before the predicted date with sex other than 0 makes it
		// false.
		boolean result = true;
		RecordDBHelper helper = RecordDBHelper.getHelper(SheDayApp.getContext());
		try {
			QueryBuilder<Record,Long> builder = helper.getRecordDao().queryBuilder();
			Date p = DateUtils.parseDate(getPredictedDate());
			builder.where().raw("date < " + p.getTime()).and().eq("uhid", PrefHelper.getUhid());
			builder.orderBy("date", false);
			builder.limit(30L);
			List<Record> list = builder.query();
			if (list != null && !list.isEmpty()) {
				Iterator<Record> iterator = list.iterator();
				while (true) {
					if (iterator.hasNext()) {
						Record	record = iterator.next();
						if (record.getSex() == 0) {
							continue;
						}else {
							result = false;
							break;
						}
					}else {break;}
				}
			}
		} catch (SQLException e) {
			DLog.logDebug("push", "647ex:" + e.getMessage());
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
		return result;
	}

	public static  boolean isInCycleWindow() {
		// Can be true only on or after the predicted date: the days since the prediction, taken
		// modulo the cycle length, must fall below the bleeding length. For example, cycle 28,
		// bleeding 5 and a prediction 30 days ago give 30 % 28 = 2, so true; 33 days ago gives 5,
		// so false. A cycle length of 0 would make the modulo throw ArithmeticException.
		boolean inCycle = false;
		Date p = DateUtils.parseDate(getPredictedDate());
		Date t = new Date();
		if (!t.before(p)) {
			int cycle = UserHelper.getCycle();
			int bled = UserHelper.getBleedingCycle();
			long a = DateUtils.daysBetween(t, p); // 预测月经到今天的距离
			long x = a % cycle;
			if (x >= 0 && x < bled) {
				inCycle = true;
			}
		}
		return inCycle;
	}

	public static  boolean isInOvulationWindow() {
		// Uses the date of the newest flow record, or UserHelper.getLastDay when there is none.
		String lastRecordDate = getLastRecordDate();
		String predictedDate = getPredictedDate();
		Date last = DateUtils.parseDate(lastRecordDate);
		Date predict = DateUtils.parseDate(predictedDate);
		// Formatting and then parsing today drops the time of day, so today can compare equal with
		// the day-level bounds computed below.
		Date t = DateUtils.parseDate(DateUtils.formatDate(new Date()));
		int cycle = UserHelper.getCycle();
		int cycleLength = UserHelper.getCycle();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(predict);
		calendar.add(Calendar.DAY_OF_YEAR, cycle);
		// This setTime replaces the predict + cycle date computed above, so the window is based
		// only on the last flow record. For example, last = day 0 with a cycle of 28 gives day
		// 0 + 28 − 14 − 5 = 9 as the start, and 9 + 10 = 19 as the end, both ends inclusive.
		calendar.setTime(last);
		calendar.add(Calendar.DAY_OF_YEAR, cycleLength);
		calendar.setTime(calendar.getTime());
		calendar.add(Calendar.DAY_OF_YEAR, -14);
		calendar.add(Calendar.DAY_OF_YEAR, -5);
		String ovulationDate = DateUtils.formatDate(calendar.getTime());
		calendar.add(Calendar.DAY_OF_YEAR, 10);
		String afterOvulationDate = DateUtils.formatDate(calendar.getTime());
		// ov and afterOvu go through the same format and parse round trip, so all three dates
		// share day precision before the inclusive comparison.
		Date ov = DateUtils.parseDate(ovulationDate);
		Date afterOvu = DateUtils.parseDate(afterOvulationDate);
		return (ov.before(t) || ov.equals(t)) && (afterOvu.after(t) || afterOvu.equals(t));
	}

	public static String getCurrentSubcataConditions() {
		// Returns an empty string outside the period window. Inside it, reads records from the
		// predicted date up to now and gathers the distinct positive flow, cramps and sex values
		// plus every comma-separated symptom token. It then joins one LIKE clause per value with
		// or, where only the first clause has no or. For example, flows 101 and 101 plus symptom
		// "3,5" give three clauses, in HashSet order.
		String condition = "";
		if (!isInCycleWindow()) return condition;
		RecordDBHelper helper = RecordDBHelper.getHelper(SheDayApp.getContext());
		try {
			QueryBuilder<Record,Long> builder = helper.getRecordDao().queryBuilder();
			Date predict = DateUtils.parseDate(getPredictedDate());
			Date t = new Date();
			builder.where().raw("date <= " + t.getTime() + " and date >= " + predict.getTime()).and().eq("uhid", PrefHelper.getUhid());
			List<Record> list = builder.query();
			// Each set drops its own duplicates, but the sets share the same LIKE form, so a value
			// found in two sets yields two identical clauses.
			HashSet<String> flows = new HashSet<String>(); // 避免重复
			HashSet<String> crampss = new HashSet<String>(); // 避免重复
			HashSet<String> sexs = new HashSet<String>(); // 避免重复
			HashSet<String> symptoms = new HashSet<String>(); // 避免重复
			if (list != null && !list.isEmpty()) {
					String val;
					String[] ss;
					for(Record record: list){
						if (record.getFlow() > 0) {
							// Values are wrapped in % on both sides and so match as substrings of
							// subcataValue: "1" also matches "101".
							flows.add("" + record.getFlow());
						}
						if (record.getCramps() > 0) {
							crampss.add("" + record.getCramps());
						}
						int sex = record.getSex();
						if (sex > 0) {
							sexs.add("" + sex);
						}
						val = record.getSymptom();
						if (!TextUtils.isEmpty(val)) {
							ss = val.split(",");
							if (ss != null && ss.length > 0) {
								for (String string : ss) {
									symptoms.add(string);
								}
							}
						}
					}
					// Flow, cramps and sex values are ints, so only the symptom strings below need
					// their quotes escaped.
					if (flows.size() > 0) {
						Iterator<String> iter = flows.iterator();
						while (iter.hasNext()) {
							String key = iter.next();
							if (TextUtils.isEmpty(condition)) {
								condition += "subcataValue like '%"+key+"%' ";
							}else {
								condition += "or subcataValue like '%"+key+"%' ";
							}
						}
					}
					if (crampss.size() > 0) {
						Iterator<String> iter = crampss.iterator();
						while (iter.hasNext()) {
							String key = iter.next();
							if (TextUtils.isEmpty(condition)) {
								condition += "subcataValue like '%"+key+"%' ";
							}else {
								condition += "or subcataValue like '%"+key+"%' ";
							}
						}
					}
					if (sexs.size() > 0) {
						Iterator<String> iter = sexs.iterator();
						while (iter.hasNext()) {
							String key = iter.next();
							if (TextUtils.isEmpty(condition)) {
								condition += "subcataValue like '%"+key+"%' ";
							}else {
								condition += "or subcataValue like '%"+key+"%' ";
							}
						}
					}
					if (symptoms.size() > 0) {
						Iterator<String> iter = symptoms.iterator();
						while (iter.hasNext()) {
							String key = iter.next();
							if ("-1".equals(key)) continue;
							// 转义单引号，避免拼接进 SQL 时被注入
							key = key.replace("'", "''");
							if (TextUtils.isEmpty(condition)) {
								condition += "subcataValue like '%" + key + "%' ";
							} else {
								condition += "or subcataValue like '%" + key + "%' ";
							}
						}
					}
			}
		} catch (SQLException e) {
			DLog.logDebug("push", "898ex:" + e.getMessage());
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
		return condition;
	}
	
	public static String getRecordSubcataConditions() {
		// Builds LIKE clauses from the newest record for the uhid only, whatever its date or flow,
		// in the order sex, flow, cramps, symptoms. Unlike getCurrentSubcataConditions, it does
		// not depend on the period window.
		String condition = "";
		RecordDBHelper helper = RecordDBHelper.getHelper(SheDayApp.getContext());
		try {
			QueryBuilder<Record,Long> builder = helper.getRecordDao().queryBuilder();
			builder.where().eq("uhid", PrefHelper.getUhid());
			builder.orderBy("date", false);
			Record r = builder.queryForFirst();
			if (r != null) {
				int sex = r.getSex();
				if (sex > 0) {
					if (TextUtils.isEmpty(condition)) {
						condition += " subcataValue like '%" + sex + "%' ";
					} else {
						condition += " or subcataValue like '%" + sex + "%' ";
					}
				}
				int flow = r.getFlow();
				if (flow > 0) {
					if (TextUtils.isEmpty(condition)) {
						condition += " subcataValue like '%" + flow + "%' ";
					} else {
						condition += " or subcataValue like '%" + flow + "%' ";
					}
				}
				int cramps = r.getCramps();
				if (cramps > 0) {
					if (TextUtils.isEmpty(condition)) {
						condition += " subcataValue like '%" + cramps + "%' ";
					} else {
						condition += " or subcataValue like '%" + cramps + "%' ";
					}
				}
				String symptoms = r.getSymptom();
				DLog.logDebug("push", "symptoms:" + symptoms);
				if (!TextUtils.isEmpty(symptoms)) {
					String[] ss = symptoms.split(",");
					if (ss != null && ss.length > 0) {
						for (String s : ss) {
							if (!"-1".equals(s)) {
								// 转义单引号，避免拼接进 SQL 时被注入
								condition += " or subcataValue like '%" + s.replace("'", "''") + "%' ";
							}
						}
						// The leading " or " is stripped only inside the symptom branch; when sex,
						// flow or cramps came first, the string starts with a space instead. For
						// example, sex 0, flow 0, cramps 0 and symptom "4" give " or subcataValue
						// like '%4%' ", which is cut to "subcataValue like '%4%' ".
						if (condition.startsWith(" or ")) { // 替换首个or
							condition = condition.substring(4, condition.length());
						}
					}
				}
				
			}
		} catch (Exception e) {
			// Catches every Exception, not only SQLException, and returns whatever was built
			// before the failure.
			DLog.logDebug("push", "1074ex:" + e.getMessage());
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
		return condition;
	}
	
	public static  List<Article> getInTimeArticles(long limit) {
		// Combines the condition ids with both subcata clauses, so an article matches on its id,
		// on the current period's records or on the newest record. It then requires selectMode to
		// equal the status exactly and also to fall in getSelectModeCondition's list. Unlike
		// getRecommendArticles there is no pushTime filter and no small-screen branch, and results
		// come in ascending priorty order.
		List<Article> list = new ArrayList<Article>();
		ArticleDBHelper helper = ArticleDBHelper.getHelper(SheDayApp.getContext());
		try {
			QueryBuilder<Article,Long> builder = helper.getArticleDao().queryBuilder();
			String pushCondition = "";
			String currentTip = getCurrentSubcataConditions();//本次经期记录
			if (!TextUtils.isEmpty(currentTip)) {
				currentTip = " or " + currentTip;
			}
			String recordsTip = getRecordSubcataConditions();//最后一次记录
			if (!TextUtils.isEmpty(recordsTip)) {
				// When currentTip is empty, this makes it " or " plus the record clause, so both
				// forms join pushCondition the same way.
				currentTip += " or " + recordsTip;
			}
			int selectMode = UserHelper.getStatus();
			pushCondition = "pushCondition in (" + getPushConditionIds() + ")" + currentTip;
			String where = "((" + pushCondition + ") and selectMode = " + selectMode + ") and " + getSelectModeCondition(selectMode);
			DLog.logDebug("push", "in time where:" + where);
			builder.where().raw(where);
			builder.orderBy("priorty", true);
			// A limit of 0 or below means no limit.
			if (limit > 0) {
				builder.limit(limit);
			}
			list = builder.query();
		} catch (Exception e) {
			// On any exception the empty list created above is returned, not null.
			DLog.logDebug("push", "1246ex:" + e.getMessage());
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
		return list;
	}

	public static  void increasePushCount(Article article) {
		// Null is ignored. The article's own pushCount is raised before the update, so the
		// caller's object holds the new count even if the update then fails.
		if (article != null) {
			ArticleDBHelper helper = ArticleDBHelper.getHelper(SheDayApp.getContext());
			try {
				Dao<Article, Long> dao = helper.getArticleDao();
				article.setPushCount(article.getPushCount()+1);
				dao.update(article);
			} catch (SQLException e) {
				DLog.logDebug("push", "807ex:" + e.getMessage());
			} finally {
				if (helper != null) {
					helper.close();
				}
			}
		}
	}

	public static  long getDaysUntilNextPeriod() {
		if (isInCycleWindow()) {// 处于当前经期中
			// -1 inside the period window. getPushTimeIds then falls to its switch default and
			// adds no countdown time.
			return -1;
		}
		// 不处于当前经期中: days until the next start, one cycle after the predicted one
		Date predictedDate = DateUtils.parseDate(getPredictedDate());
		Date now = new Date();
		// floorMod keeps the remainder in 0 to cycle − 1 even when daysBetween is negative. For
		// example, cycle 28 and 30 days give 28 − 2 = 26, and a remainder of 0 gives 28 rather
		// than 0, so the result runs from 1 to the cycle length.
		return UserHelper.getCycle() - Math.floorMod(DateUtils.daysBetween(now,predictedDate), (long) UserHelper.getCycle());
	}

	/**
	 * Ids matched against Article's pushCondition column through getPushConditionIds. 4 comes from
	 * hasLightRecentFlow, 64 and 65 from status 1, and 128 and 256 from the two sex checks.
	 */
	public static int CONDITION_BASE = 1, CONDITION_FLAG_2 = 2, CONDITION_FLAG_4 = 4,
			CONDITION_FLAG_8 = 8,// 本次经期内记录均为101
			CONDITION_FLAG_16 = 16,// 本次经期内超过两条记录为104
			CONDITION_FLAG_32 = 32,// 经期不规律
			CONDITION_FLAG_64 = 64,
			CONDITION_FLAG_128 = 128, CONDITION_FLAG_256 = 256,
			CONDITION_FLAG_65 = 65;

	public static  String getPushConditionIds() {
		// Runs each record check in turn, each with its own query, and joins the ids into a comma
		// list with no spaces, such as "1,4,32". The list is never empty because CONDITION_BASE is
		// added first, so the "in (...)" clause always has an entry.
		List<Integer> conditionIds = new ArrayList<Integer>();
		conditionIds.add(CONDITION_BASE);
		boolean isPeriodLight = hasLightRecentFlow();
		if (isPeriodLight) {
			conditionIds.add(CONDITION_FLAG_4);
		}
		/**
		 * 本次经期内记录均为101
		 */
		if (hasSpecialFlowRecord()) {
			conditionIds.add(CONDITION_FLAG_8);
		}
		/**
		 * 本次经期内超过两条记录为104
		 */
		if (hasFrequentSpotting()) {
			conditionIds.add(CONDITION_FLAG_16);
		}
		// 经期不规律
		if (isPeriodLengthIrregular() || isIrregularCycle()) {
			conditionIds.add(CONDITION_FLAG_32);
		}
		if (UserHelper.getStatus() == 1) {
			conditionIds.add(CONDITION_FLAG_64);
			conditionIds.add(CONDITION_FLAG_65);
		}

		// 预测经期前的记录中连续5条以上 sex 为0
		if (hasLongRunOfSexZero()) {
			conditionIds.add(CONDITION_FLAG_128);
		}
		// 预测经期前的记录中 sex 都为0
		if (hasNoSexRecords()) {
			conditionIds.add(CONDITION_FLAG_256);
		}

		String ids = "";
		int total = conditionIds.size();
		if (total > 0) {
			for (int i = 0; i < total; i++) {
				ids += conditionIds.get(i) + ",";
			}
		}
		// Drops the trailing comma left by the loop.
		if (ids.endsWith(",")) {
			ids = ids.substring(0, ids.length() - 1);
		}
		return ids;
	}

	/**
	 * Ids matched against Article's pushTime column through getPushTimeIds.
	 */
	public static int PUSH_TIME_1 = 1, PUSH_TIME_2 = 2, PUSH_TIME_3 = 3, PUSH_TIME_4 = 4, PUSH_TIME_5 = 5,
			PUSH_TIME_6 = 6, PUSH_TIME_7 = 7, PUSH_TIME_8 = 8, PUSH_TIME_9 = 9, PUSH_TIME_10 = 10, PUSH_TIME_11 = 11,
			PUSH_TIME_12 = 12, PUSH_TIME_13 = 13, PUSH_TIME_14 = 14, PUSH_TIME_15 = 15;

	public static  String getPushTimeIds() {
		// PUSH_TIME_3 is always present. Outside the period window 1 is added; inside it, 4, 14
		// and 15 are added. For example, outside the window and the ovulation window, with 10 days
		// to go and status 1, the result is "3,1,11".
		List<Integer> timeIds = new ArrayList<Integer>();
		timeIds.add(PUSH_TIME_3);
		if (!isInCycleWindow()) {
			timeIds.add(PUSH_TIME_1);
		} else {
			// 处于经期内
			timeIds.add(PUSH_TIME_4);
			timeIds.add(PUSH_TIME_14);
			timeIds.add(PUSH_TIME_15);
		}
		if (isInOvulationWindow()) {
			timeIds.add(PUSH_TIME_2);
		}
		// getDaysUntilNextPeriod returns −1 inside the window, or 1 to the cycle length outside
		// it; 7 and −1 match no case and add nothing.
		int days = (int) getDaysUntilNextPeriod();
		switch (days) {
		case 1:
			timeIds.add(PUSH_TIME_5);
			break;
		case 2:
			timeIds.add(PUSH_TIME_6);
			break;
		case 3:
			timeIds.add(PUSH_TIME_7);
			break;
		case 4:
			timeIds.add(PUSH_TIME_8);
			break;
		case 5:
			timeIds.add(PUSH_TIME_9);
			break;
		case 6:
			timeIds.add(PUSH_TIME_10);
			break;
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			timeIds.add(PUSH_TIME_11);
			break;
		default:
			break;
		}
		// 13 is added only when more than 14 days remain, which needs a cycle length over 14.
		if (days > 14) {
			timeIds.add(PUSH_TIME_13);
		}
		if (UserHelper.getStatus() == 4) {
			timeIds.add(PUSH_TIME_12);
		}
		String ids = "";
		int total = timeIds.size();
		if (total > 0) {
			for (int i = 0; i < total; i++) {
				ids += timeIds.get(i) + ",";
			}
		}
		if (ids.endsWith(",")) {
			ids = ids.substring(0, ids.length() - 1);
		}
		return ids;
	}

	public static  String getPredictedDate() {
		// The reference date comes from AnalyseManager for today's year and month, and a
		// prediction later than today is returned unchanged. The result is a formatted string that
		// callers parse back with DateUtils.parseDate, recomputed from the clock on each call.
		Date today = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(today);
		// AnalyseManager takes a 1-based month, so Calendar's 0-based MONTH gets +1. The loop
		// below moves a stale prediction forward in steps of the cycle length until it is no more
		// than one cycle behind today.
		Date predictedDate = AnalyseManager.getReferDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
		calendar.clear();
		int cycleLength = UserHelper.getCycle();
		if (predictedDate.before(today) || predictedDate.equals(today)) { // 预测日期不晚于今天
			long days = DateUtils.daysBetween(today, predictedDate);
			// For example, a prediction 40 days past with a cycle of 28 moves forward once, to 12
			// days past.
			if (days > cycleLength) {// 相差超过一个周期时，按周期往后推
				calendar.setTime(predictedDate);
				do {
					calendar.add(Calendar.DAY_OF_YEAR,cycleLength);
					predictedDate = calendar.getTime();
					days = DateUtils.daysBetween(today, predictedDate);
				} while (days > cycleLength);
			}
		}
		return DateUtils.formatDate(predictedDate);
	}

	public static String getLastRecordDate() {
		// Starts from UserHelper.getLastDay and replaces it with the formatted date of the newest
		// record with flow > 0. A SQLException leaves the UserHelper value in place.
		String last = UserHelper.getLastDay();
		RecordDBHelper helper = RecordDBHelper.getHelper(SheDayApp.getContext());
		try {
			QueryBuilder<Record,Long> builder = helper.getRecordDao().queryBuilder();
			builder.where().raw("flow > 0").and().eq("uhid", PrefHelper.getUhid());
			builder.orderBy("date", false);
			Record record = builder.queryForFirst();
			Date lastFlowDate = record == null ? null : new Date(record.getDate());
			if (lastFlowDate == null) {
				return last;
			} else {
				last = DateUtils.formatDate(lastFlowDate);
			}
		} catch (SQLException e) {
			DLog.logDebug("push", "279ex:" + e.getMessage());
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
		return last;
	}

	public static String getSelectModeCondition(int selectMode) {
		// Each list is 0 plus every value from 1 to 7 whose binary form contains the status bit:
		// status 1 matches 1, 3, 5, 7; status 2 matches 2, 3, 6, 7; status 4 matches 4, 5, 6, 7.
		// Any other status gives an empty string.
		String condition = "";
		switch (selectMode) {
		case 1:
			condition = "selectMode in(0,1,3,5,7)";
			break;
		case 2:
			condition = "selectMode in(0,2,3,6,7)";
			break;
		case 4:
			condition = "selectMode in(0,4,5,6,7)";
			break;
		default:
			break;
		}
		return condition;
	}

	/**
	 * These are the same values 1 to 7 that the selectMode lists in getSelectModeCondition use.
	 */
	public static int SELECT_MODE_1 = 1, SELECT_MODE_2 = 2, SELECT_MODE_3 = 3,
			SELECT_MODE_4 = 4, SELECT_MODE_5 = 5, SELECT_MODE_6 = 6, SELECT_MODE_7 = 7;
}
