package com.zennora.analytics.model;

/**
 * One stored event: its row id and the event's JSON object text.
 */
public class EventItem {
    /**
     * The key that EventStore.removeEvent takes to delete this row.
     */
    public long id;
    public String json;
}
