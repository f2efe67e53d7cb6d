/*
 * ORMLite entity for the Pregnant table: one percentage per date string, and the date is the
 * primary key, so each date holds at most one row.
 */
package com.zennora.sheday.ui.newrecord.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Pregnant")
public class Pregnant {

	@DatabaseField
	private int percent;

	@DatabaseField(id = true)
	private String date;

	public String getDate() {
		return date;
	}

	public int getPercent() {
		return percent;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}
}
