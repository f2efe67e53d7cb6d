/*
 * ORMLite entity for one day's entry in the record table. It holds flow, cramps, sex, symptom,
 * habits text, diary, expression and period flags, plus sync state. Every new instance gets a
 * random UUID with its dashes removed as its id, and takes the uhid from preferences when it is
 * constructed. Defaults of -1, "-1" or empty mark fields the user has not filled in, and isEmpty
 * checks exactly those defaults.
 */
package com.zennora.sheday.ui.newrecord.data;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zennora.library.utils.DLog;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.utils.DateUtils;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = "record")
public class Record {

	/**
	 * The day of the entry in epoch milliseconds; toString formats it with new Date(date).
	 */
	@DatabaseField
	private long date;
	/**
	 * 0 means no flow. 105 is the value isAutoFilled tests for, and isEmpty also treats it as no
	 * entry.
	 */
	@DatabaseField
	private int flow = 0;
	@DatabaseField
	private int cramps = -1;
	@DatabaseField
	private int sex = -1;
	/**
	 * Unset is the string "-1". isEmpty calls symptom.equals, so this must not be null when
	 * isEmpty runs.
	 */
	@DatabaseField
	private String symptom = "-1";
	@DatabaseField
	private String habbies = "";
	@DatabaseField
	private String diary;
	@DatabaseField
	private String expression;
	@DatabaseField
	private String period;
	@DatabaseField
	private boolean removedPeriod = false;
	@DatabaseField
	private boolean addByHand = true;
	@DatabaseField
	private boolean uploaded = false;
	@DatabaseField
	private int periodMark = -1;
	@DatabaseField
	private int isPeriod = -1;
	@DatabaseField(id = true)
	private String id = UUID.randomUUID().toString().replace("-", "");

	@DatabaseField
	private String uhid;

	@DatabaseField
	private long serverTime;

	/**
	 * ORMLite builds instances through this constructor when it reads rows. The stored uhid column
	 * then replaces the value read from preferences.
	 */
	public Record() {
		uhid = PrefHelper.getUhid();
	}

	/**
	 * Fields not passed here keep their defaults: removedPeriod and uploaded false, addByHand
	 * true, periodMark and isPeriod -1, serverTime 0.
	 */
	public Record(long date, int flow, int cramps, String symptom, int sex, String habbies, String diary,
			String expression, String period) {
		this.date = date;
		this.flow = flow;
		this.cramps = cramps;
		this.symptom = symptom;
		this.sex = sex;
		this.habbies = habbies;
		this.diary = diary;
		this.expression = expression;
		this.period = period;
		uhid = PrefHelper.getUhid();
	}

	public int getCramps() {
		return cramps;
	}

	public long getDate() {
		return date;
	}

	public String getDiary() {
		return diary;
	}

	public String getExpression() {
		return expression;
	}

	public int getFlow() {
		return flow;
	}

	public String getHabbies() {
		return habbies;
	}

	public String getId() {
		return id;
	}

	public int getIsPeriod() {
		return isPeriod;
	}

	public String getPeriod() {
		return period;
	}

	public int getPeriodMark() {
		return periodMark;
	}

	public long getServerTime() {
		return serverTime;
	}

	public int getSex() {
		return sex;
	}

	public String getSymptom() {
		return symptom;
	}

	public String getUhid() {
		return uhid;
	}

	public boolean isAddByHand() {
		return addByHand;
	}

	public boolean isAutoFilled() {
		return flow == 105;
	}

	public boolean isEmpty() {
		DLog.logDebug("RecordActivity", "flow:" + flow + "---sex:" + sex + " ----" + cramps
				+ " ---symptom" + symptom + " ---habbies:" + habbies + " ----diary:" + diary + "----:"
				+ expression);
		// Returns true only when every user-entered field is at its unset value: flow 0, negative
		// or 105; sex and cramps negative; symptom "-1"; habits, diary and expression null or
		// empty. Period fields and flags are ignored. For example, flow 105 with everything else
		// unset counts as empty.
		return (flow <= 0 || flow == 105) && (sex < 0) && (cramps < 0) && symptom.equals("-1")
				&& TextUtils.isEmpty(habbies) && TextUtils.isEmpty(diary) && TextUtils.isEmpty(expression);
	}

	public boolean isRemovedPeriod() {
		return removedPeriod;
	}

	public boolean isUploaded() {
		return uploaded;
	}

	public void setAddByHand(boolean addByHand) {
		this.addByHand = addByHand;
	}

	public void setCramps(int cramps) {
		this.cramps = cramps;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setDiary(String diary) {
		this.diary = diary;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public void setFlow(int flow) {
		this.flow = flow;
	}

	public void setHabbies(String habbies) {
		this.habbies = habbies;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsPeriod(int isPeriod) {
		this.isPeriod = isPeriod;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public void setPeriodMark(int periodMark) {
		this.periodMark = periodMark;
	}

	public void setRemovedPeriod(boolean removedPeriod) {
		this.removedPeriod = removedPeriod;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setSymptom(String symptom) {
		this.symptom = symptom;
	}

	public void setUhid(String uhid) {
		this.uhid = uhid;
	}

	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
	}

	@Override
	public String toString() {
		return DateUtils.formatDate(new Date(date)) + " flow:" + flow + " cramps:" + cramps + " sex:" + sex
				+ " symptom:" + symptom + " habbies:" + habbies + " diary:" + diary + " expression:" + expression
				+ " period:" + period + " removedPeriod:" + removedPeriod + " addByHand:" + addByHand + " uploaded:"
				+ uploaded + " serverTime:" + serverTime;

	}
}
