/*
 * Tests the silent update check against a ReplacementServer that is started before each test and
 * stopped after it. Each test sets the update document the server serves, runs the check as
 * MainActivity does, and then reads ShareContext's new-version flag. A document with version 2
 * raises the flag, while version 1, no document or no server leaves it down. A second unforced
 * check within the update period is skipped.
 */
package com.zennora.sheday.lib.autoupdater;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zennora.sheday.ShareContext;
import com.zennora.sheday.SheDayApp;
import com.zennora.stubserver.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * The two documents differ only in versionCode and versionName; the tests expect version 2 to
     * count as newer and version 1 not to.
     */
    private static final String VERSION_1 = "{\"packageName\":\"com.zennora.sheday\",\"versionCode\":1,\"versionName\":\"1.0\"}";
    private static final String VERSION_2 = "{\"packageName\":\"com.zennora.sheday\",\"versionCode\":2,\"versionName\":\"1.1\"}";

    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.startForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The silent check as MainActivity runs it; returns once the listener has finished.
     */
    private static void checkForUpdates(boolean force) throws InterruptedException {
        // Clearing the flag first means each check's result is read on its own, not carried over
        // from an earlier check.
        ShareContext.getInstance().setNewVersionFound(false);
        final boolean[] finished = new boolean[1];
        new UpdateManager(SheDayApp.getContext()).check(SheDayApp.getContext(),
                new UpdateOptions
                        .Builder(SheDayApp.getContext())
                        .checkUrl("")
                        .updateFormat(UpdateFormat.JSON)
                        .updatePeriod(new UpdatePeriod(1))
                        .checkPackageName(false)
                        .force(force).build(),
                new SilentCheckUpdateListener() {
                    @Override
                    public void onFinish() {
                        finished[0] = true;
                    }

                    @Override
                    public void onNoUpdateFound() {
                        finished[0] = true;
                    }
                });
        // Polls every 50 ms up to 200 times, about ten seconds, and idles the main looper each
        // round so that callbacks queued on the main thread can run.
        for (int i = 0; i < 200 && !finished[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the check never finished", finished[0]);
    }

    @Test
    public void aHigherVersionCodeRaisesTheNewVersionFlag() throws Exception {
        server.setUpdateDocument(VERSION_2);
        checkForUpdates(false);
        assertTrue(ShareContext.getInstance().hasNewVersion());
    }

    @Test
    public void theSameVersionCodeDoesNot() throws Exception {
        server.setUpdateDocument(VERSION_1);
        checkForUpdates(false);
        assertFalse(ShareContext.getInstance().hasNewVersion());
    }

    @Test
    public void aMissingDocumentOrServerLeavesTheFlagDown() throws Exception {
        // No document has been set on the server for this first check.
        checkForUpdates(false);
        assertFalse(ShareContext.getInstance().hasNewVersion());
        // With the server stopped, the second check has nothing to connect to, and the flag must
        // still stay down.
        server.stop();
        checkForUpdates(false);
        assertFalse(ShareContext.getInstance().hasNewVersion());
    }

    @Test
    public void aCheckWithinThePeriodIsSkippedUnlessForced() throws Exception {
        server.setUpdateDocument(VERSION_1);
        checkForUpdates(false);
        // This second unforced check falls within the period begun by the first, so version 2 goes
        // unseen until the forced check.
        server.setUpdateDocument(VERSION_2);
        checkForUpdates(false);
        assertFalse(ShareContext.getInstance().hasNewVersion());
        checkForUpdates(true);
        assertTrue(ShareContext.getInstance().hasNewVersion());
    }
}
