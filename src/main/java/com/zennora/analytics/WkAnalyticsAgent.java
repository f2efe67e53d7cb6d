package com.zennora.analytics;

import android.content.Context;

import com.zennora.analytics.common.tools.Logger;
import com.zennora.analytics.net.RequestBuilder;
import com.zennora.analytics.store.EventStore;
import com.zennora.analytics.upload.UploadTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's analytics events. Each event is stored on the device, then the stored events are
 * uploaded to the collector; both happen on one background thread, in the order of the events.
 */
public class WkAnalyticsAgent {
    /**
     * One thread runs every task in submission order, so an event's save always comes before the
     * upload queued after it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static EventStore eventStore;

    /**
     * Called once by the app's start, before any event.
     */
    public static void init(Context context) {
        RequestBuilder.getInstance().init(context.getApplicationContext());
        eventStore = new EventStore(context.getApplicationContext());
    }

    public static void onEvent(String eventId) {
        // Read once so that the save and the upload below use the same store.
        final EventStore store = eventStore;
        final JSONObject event = new JSONObject();
        try {
            event.put("eventId", eventId);
            event.put("ts", System.currentTimeMillis());
        } catch (JSONException e) {
            Logger.printException(e);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                store.saveEvent(event);
            }
        });
        // Queued after the save, so this upload finds the event just stored.
        executor.execute(new UploadTask(store));
    }
}
