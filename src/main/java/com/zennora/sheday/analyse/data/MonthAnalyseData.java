package com.zennora.sheday.analyse.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One stored month analysis: the "yyyy-MM" key, the MonthData as JSON and when it was written.
 */
@DatabaseTable(tableName = "month_analyse")
public class MonthAnalyseData {

    /**
     * date is the primary key, so there is one row per "yyyy-MM".
     */
    @DatabaseField(id = true)
    private String date;

    /**
     * The JSON text as the caller set it; nothing here parses it.
     */
    @DatabaseField
    private String data;

    @DatabaseField
    private long upt;

    public String getData() {
        return data;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setUpt(long upt) {
        this.upt = upt;
    }
}
