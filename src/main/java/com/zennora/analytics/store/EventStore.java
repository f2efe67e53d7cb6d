/*
 * Keeps pending analytics events as JSON text in a SQLite table, one row per event. saveEvent and
 * saveEvents append rows, getAllEvents reads them back in insertion order with their row ids, and
 * removeEvent deletes one row by that id, so an event that has been sent can be dropped on its
 * own.
 */
package com.zennora.analytics.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennora.analytics.model.EventItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The events not yet uploaded, one row each in their own database.
 */
public class EventStore extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "analytics.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "event";

    public EventStore(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising and never reuses a deleted one, so ordering by _id is
        // insertion order.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // one version so far
    }

    /**
     * The stored events, oldest first.
     */
    public List<EventItem> getAllEvents() {
        List<EventItem> events = new ArrayList<>();
        // Sorting by _id ascending gives oldest first; the column indexes 0 and 1 below follow
        // this projection.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"_id", "json"}, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                EventItem event = new EventItem();
                event.id = cursor.getLong(0);
                event.json = cursor.getString(1);
                events.add(event);
            }
        } finally {
            // Closes the cursor even if reading a row throws.
            cursor.close();
        }
        return events;
    }

    public void removeEvent(long id) {
        // The id is passed as a bound argument; an id with no row deletes nothing.
        getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void saveEvent(JSONObject event) {
        ContentValues values = new ContentValues();
        // The whole object is stored as its JSON text in the single json column.
        values.put("json", event.toString());
        getWritableDatabase().insert(TABLE, null, values);
    }

    public void saveEvents(JSONArray events) {
        for (int i = 0; i < events.length(); i++) {
            // optJSONObject gives null for entries that are not objects, and those are skipped;
            // e.g. [{...}, 5, {...}] stores two rows, each with its own insert.
            JSONObject event = events.optJSONObject(i);
            if (event != null) {
                saveEvent(event);
            }
        }
    }
}
