/*
 * Exercises the app's server clients against a ReplacementServer that is started before every test
 * and stopped after it: login, device registration and the record upload. Sign-in state and
 * records are written straight into preferences and the local record database. Uploads are started
 * by the local "start" broadcast that the record screen also sends. Their outcome is read from the
 * "result" extra of the local "done" broadcast, which uploadStartedBy collects while it pumps the
 * main looper.
 */
package com.zennora.sheday.serverapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.zennora.serverapi.binddevice.DevReqBean;
import com.zennora.serverapi.binddevice.InitDevApi;
import com.zennora.sheday.R;
import com.zennora.sheday.ScreenRunner;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.serverapi.login.LoginApi;
import com.zennora.sheday.ui.newrecord.RecordActivity;
import com.zennora.sheday.ui.newrecord.RecordDBManager;
import com.zennora.sheday.ui.newrecord.UserHelper;
import com.zennora.sheday.ui.newrecord.data.Record;
import com.zennora.sheday.ui.newrecord.data.User;
import com.zennora.sheday.utils.DateUtils;
import com.zennora.stubserver.ReplacementServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerClientsTest {

    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a server of its own, and tests that stop it part way through use that to
        // make the server unreachable for the calls that follow.
        server = ReplacementServer.startForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Both flags are set together. Without them an upload answers -1, and login maps each union id
     * to a user of its own.
     */
    private static void signIn(String unionId) {
        PrefHelper.setUnionId(unionId);
        PrefHelper.setLoggedIn(true);
    }

    /**
     * The record goes straight into the local database with flow 102 on the given day of a fixed
     * month, so it starts out as not yet uploaded.
     */
    private static Record day(int day) {
        Record record = new Record();
        record.setDate(DateUtils.toDate(2027, 3, day).getTime());
        record.setFlow(102);
        RecordDBManager.saveOrUpdateRecord(record);
        return record;
    }

    /**
     * Runs {@code start}, which sends the upload start, and waits for the done broadcasts' results.
     */
    private static List<Integer> uploadStartedBy(Runnable start) throws InterruptedException {
        final List<Integer> results = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A done broadcast without the extra shows up as 99, a value none of the tests
                // expect.
                results.add(intent.getIntExtra("result", 99));
            }
        };
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(SheDayApp.getContext());
        // The receiver is registered before start runs, so a done broadcast sent during the run is
        // not lost.
        manager.registerReceiver(receiver, new IntentFilter("com.shedayapp.uploadrecord.done"));
        start.run();
        // Polls up to 200 times, idling the main looper so that queued local broadcasts are
        // delivered and then sleeping 50 ms, which gives the upload about 10 seconds. It stops at
        // the first result and returns an empty list on timeout.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        manager.unregisterReceiver(receiver);
        return results;
    }

    /**
     * Sends the upload start as the record screen does and waits for the done broadcast's result.
     */
    private static int upload() throws InterruptedException {
        List<Integer> results = uploadStartedBy(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(SheDayApp.getContext())
                        .sendBroadcast(new Intent("com.shedayapp.uploadrecord.start"));
            }
        });
        // Each start must give exactly one done broadcast, and an empty list here means the upload
        // never answered in time.
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void loginFindsOrCreatesTheUserByHerUnionId() {
        signIn("u-1");
        UserHelper.setCycle(30);
        // Login sends the current user with the 30-day cycle just set, and the answer carries that
        // cycle back along with the uhid the server assigned.
        User user = LoginApi.login(UserHelper.getCurrentUser());
        assertTrue(user.getUhid().startsWith("uh"));
        assertEquals(30, user.getCycle());

        // a second sign-in of the same account gets the same user back
        assertEquals(user.getUhid(), LoginApi.login(UserHelper.getCurrentUser()).getUhid());
        signIn("u-2");
        assertFalse(user.getUhid().equals(LoginApi.login(UserHelper.getCurrentUser()).getUhid()));
    }

    @Test
    public void deviceGetsItsIdOnce() {
        Settings.Secure.putString(SheDayApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
        DevReqBean first = InitDevApi.initDevice(SheDayApp.getInstance());
        assertNotNull(first.getDhid());
        // A second init for the same ANDROID_ID returns the same dhid, not a new one.
        assertEquals(first.getDhid(), InitDevApi.initDevice(SheDayApp.getInstance()).getDhid());

        server.stop();
        // With the server stopped, init gives null.
        assertNull(InitDevApi.initDevice(SheDayApp.getInstance()));
    }

    @Test
    public void uploadSendsTheNewRecordsAndAnotherInstallGetsThemBack() throws Exception {
        signIn("u-1");
        PrefHelper.setUhid("uh1");
        day(10);
        day(11);

        // 0 is the success result: both days reach the server and none stay unuploaded.
        assertEquals(0, upload());
        assertEquals(2, server.getRecords().size());
        assertEquals(0, RecordDBManager.getUnuploadedRecords(-1).size());

        // a fresh data directory of the same account
        SheDayApp.getContext().deleteDatabase("record.db");
        PrefHelper.setLastSyncTime(0);
        assertNull(RecordDBManager.getRecordByDate(DateUtils.toDate(2027, 3, 10)));
        // The same upload call brings both days back, flow 102 included, and none count as
        // unuploaded afterwards.
        assertEquals(0, upload());
        assertEquals(102, RecordDBManager.getRecordByDate(DateUtils.toDate(2027, 3, 10)).getFlow());
        assertEquals(102, RecordDBManager.getRecordByDate(DateUtils.toDate(2027, 3, 11)).getFlow());
        assertEquals(0, RecordDBManager.getUnuploadedRecords(-1).size());
    }

    @Test
    public void uploadFailsWithoutServerOrLogin() throws Exception {
        day(10);
        assertEquals(-1, upload());

        signIn("u-1");
        server.stop();
        // Signed in but with the server gone, the upload answers -3 and the record stays pending.
        assertEquals(-3, upload());
        assertEquals(1, RecordDBManager.getUnuploadedRecords(-1).size());
    }

    /**
     * picks a chip on the record screen's today and leaves the screen, which starts the upload,
     * and lets that upload come to its end
     */
    private static void recordToday(int listId, String label) throws InterruptedException {
        final ActivityController<RecordActivity> screen = Robolectric.buildActivity(RecordActivity.class).setup();
        ScreenRunner.settle();
        ((View) ScreenRunner.findText(screen.get().findViewById(listId), label).getParent()).performClick();
        ScreenRunner.settle();
        // Destroying the screen is what starts the upload, so it runs inside uploadStartedBy,
        // which expects exactly one result, 0.
        assertEquals(Arrays.asList(0), uploadStartedBy(new Runnable() {
            @Override
            public void run() {
                screen.pause().stop().destroy();
            }
        }));
    }

    /** the field of the server's copy of the day, null while the server holds none */
    private String serverField(String field) {
        List<JSONObject> records = server.getRecords();
        // optString returns the value as text, so numeric fields compare as strings such as "101".
        return records.isEmpty() ? null : records.get(0).optString(field);
    }

    @Test
    public void anEditToAnUploadedDayIsSentAgain() throws Exception {
        signIn("u-1");
        PrefHelper.setUhid("uh1");
        recordToday(R.id.flow_list, "Heavy");
        assertEquals("101", serverField("flow"));
        assertEquals(0, RecordDBManager.getUnuploadedRecords(-1).size());

        recordToday(R.id.symptom_list, "Acne");
        assertEquals("402", serverField("symptom"));
        // The symptom edit updates the same day on the server instead of adding a second record.
        assertEquals(1, server.getRecords().size());

        // with the server down, a pending edit is a failed upload, not a backed-up one
        server.stop();
        // A period end set today is a local change still waiting to be sent when upload runs
        // against the stopped server.
        RecordDBManager.setPeriodEnd(new Date());
        assertEquals(-3, upload());
    }
}
