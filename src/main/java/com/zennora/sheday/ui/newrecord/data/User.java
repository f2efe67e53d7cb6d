/*
 * ORMLite entity for the user table, keyed by uhid. The uhid holds either "tourist" or a signed-in
 * account id. Facebook and Google ids and names are stored side by side, so UserDBManager can find
 * a user by either. Numeric settings are boxed Integers, so a column can stay null. Their getters
 * turn null into 0, except religious, which becomes 3; the setters take plain ints.
 */
package com.zennora.sheday.ui.newrecord.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "user")
public class User {

	@DatabaseField(id = true)
	private String uhid;// 登录的tourist 或者真实用户

	@DatabaseField
	private String fbId;// fb登录的时候用

	@DatabaseField
	private String fbFirstName;

	@DatabaseField
	private String fbLastName;

	@DatabaseField
	private String gId;// 谷歌登录的时候用

	@DatabaseField
	private String gFirstName;

	@DatabaseField
	private String gLastName;

	@DatabaseField
	private String time;

	/**
	 * Null until set. UserHelper reads 0 from getBleedingCycle as unset and uses 4 instead; cycle
	 * and status get 28 and 1 the same way.
	 */
	@DatabaseField
	private Integer bleedingCycle;

	@DatabaseField
	private Integer cycle;

	@DatabaseField
	private Integer status;

	/**
	 * A date string. When it is empty, UserHelper falls back to today's DateUtils.formatDate
	 * string.
	 */
	@DatabaseField
	private String lastDay;

	@DatabaseField
	private Integer religious;

	@DatabaseField
	private String heardImg;
	@DatabaseField
	private String sex;

	public int getBleedingCycle() {
		return bleedingCycle == null ? 0 : bleedingCycle;
	}

	public int getCycle() {
		return cycle == null ? 0 : cycle;
	}

	public String getFbFirstName() {
		return fbFirstName;
	}

	public String getFbId() {
		return fbId;
	}

	public String getFbLastName() {
		return fbLastName;
	}

	public String getHeardImg() {
		return heardImg;
	}

	public String getLastDay() {
		return lastDay;
	}

	/**
	 * A null column reads as 3, the same value UserHelper.getReligious uses when no user is
	 * available.
	 */
	public int getReligious() {
		return religious == null ? 3 : religious;
	}

	public String getSex() {
		return sex;
	}

	public int getStatus() {
		return status == null ? 0 : status;
	}

	public String getTime() {
		return time;
	}

	public String getUhid() {
		return uhid;
	}

	public String getgFirstName() {
		return gFirstName;
	}

	public String getgId() {
		return gId;
	}

	public String getgLastName() {
		return gLastName;
	}

	public void setBleedingCycle(int bleedingCycle) {
		this.bleedingCycle = bleedingCycle;
	}

	public void setCycle(int cycle) {
		this.cycle = cycle;
	}

	public void setFbFirstName(String fbFirstName) {
		this.fbFirstName = fbFirstName;
	}

	public void setFbId(String fbId) {
		this.fbId = fbId;
	}

	public void setFbLastName(String fbLastName) {
		this.fbLastName = fbLastName;
	}

	public void setHeardImg(String heardImg) {
		this.heardImg = heardImg;
	}

	public void setLastDay(String lastDay) {
		this.lastDay = lastDay;
	}

	public void setReligious(int religious) {
		this.religious = religious;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setUhid(String uhid) {
		this.uhid = uhid;
	}

	public void setgFirstName(String gFirstName) {
		this.gFirstName = gFirstName;
	}

	public void setgId(String gId) {
		this.gId = gId;
	}

	public void setgLastName(String gLastName) {
		this.gLastName = gLastName;
	}
}
