/*
 * Fires five analytics events through WkAnalyticsAgent and checks two places: the events a
 * ReplacementServer received, and the events still held in the local EventStore. With the server
 * up, all five should arrive in firing order and the store should empty. With the server stopped,
 * each event should leave one failed-upload log line and stay stored. Both tests poll every 50 ms
 * for up to ten seconds before asserting.
 */
package com.zennora.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zennora.analytics.model.EventItem;
import com.zennora.analytics.store.EventStore;
import com.zennora.sheday.SheDayApp;
import com.zennora.stubserver.ReplacementServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventUploadTest {

    /**
     * Order matters: the first test compares the received ids with this whole list, position by
     * position.
     */
    private static final List<String> EVENTS =
            Arrays.asList("check_calendar", "record_flow", "record_diary", "wiki", "settings_cycledays");

    private ReplacementServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Opens a fresh EventStore on each call and closes it again, so each poll reads the store's
     * current rows.
     */
    private static List<EventItem> storedEvents() {
        EventStore store = new EventStore(SheDayApp.getContext());
        List<EventItem> events = store.getAllEvents();
        store.close();
        return events;
    }

    private static void fireEvents() {
        for (String event : EVENTS) {
            WkAnalyticsAgent.onEvent(event);
        }
    }

    @Test
    public void firedEventsReachTheCollectorAndLeaveTheStore() throws Exception {
        server = ReplacementServer.startForApp();
        fireEvents();

        long end = System.currentTimeMillis() + 10000;
        // Waits until at least five events have arrived and the store is empty, or until ten
        // seconds pass; the asserts below then report whichever condition failed.
        while ((server.getEvents().size() < EVENTS.size() || !storedEvents().isEmpty())
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        List<String> received = new ArrayList<>();
        for (JSONObject event : server.getEvents()) {
            received.add(event.getString("eventId"));
        }
        assertEquals(EVENTS, received);
        assertTrue(storedEvents().isEmpty());
    }

    /**
     * Counts the log lines under the WkAnalytics tag whose message is exactly JSON:null; these
     * tests read each one as a failed upload.
     */
    private static int failedUploads() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WkAnalytics")) {
            if ("JSON:null".equals(item.msg)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void eventsStayStoredWhileTheCollectorIsDown() throws Exception {
        server = ReplacementServer.startForApp();
        // Stopping the server straight after starting it means the uploads in this test find
        // nothing listening.
        server.stop();
        fireEvents();

        // one upload attempt follows each event
        long end = System.currentTimeMillis() + 10000;
        while (failedUploads() < EVENTS.size() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(EVENTS.size(), failedUploads());
        assertEquals(EVENTS.size(), storedEvents().size());
    }
}
