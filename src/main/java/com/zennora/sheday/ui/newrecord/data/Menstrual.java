/*
 * A database row for one period. beginDate is the id column, so no two stored periods share a
 * begin date; endDate is a plain column.
 */
package com.zennora.sheday.ui.newrecord.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One period, from its first to its last day, both "yyyy-MM-dd".
 */
@DatabaseTable(tableName = "menstrual")
public class Menstrual {

	@DatabaseField(id = true)
	private String beginDate;

	@DatabaseField
	private String endDate;

	public String getBeginDate() {
		return beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
