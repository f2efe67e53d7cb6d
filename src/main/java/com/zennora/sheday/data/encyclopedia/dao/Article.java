package com.zennora.sheday.data.encyclopedia.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An encyclopedia article with the conditions under which the home screen shows it.
 */
@DatabaseTable(tableName = "article")
public class Article {

    /**
     * The primary key comes from articles.json and is inserted as given, not generated.
     */
    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private String title;
    @DatabaseField
    private String content;
    /** the encyclopedia group it is listed under */
    @DatabaseField
    private String subCatalog;
    /** the condition flag (PushManager.CONDITION_FLAG_*) that brings the article up */
    @DatabaseField
    private int pushCondition;
    /** the time of the cycle (PushManager.PUSH_TIME_*) when it is shown */
    @DatabaseField
    private int pushTime;
    /** the user modes it is meant for, a bit set of 1, 2 and 4 */
    @DatabaseField
    private int selectMode;
    /** the record codes, as in the record table, that it is about */
    @DatabaseField
    private String subcataValue;
    /**
     * A new count reaches the database only when the row is written back through the dao.
     */
    @DatabaseField
    private int pushCount;
    /**
     * The field name is the column name, so renaming the field renames the column and stops
     * existing rows from being read.
     */
    @DatabaseField
    private int priorty;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSubCatalog() {
        return subCatalog;
    }

    public int getPushCount() {
        return pushCount;
    }

    public void setPushCount(int pushCount) {
        this.pushCount = pushCount;
    }
}
