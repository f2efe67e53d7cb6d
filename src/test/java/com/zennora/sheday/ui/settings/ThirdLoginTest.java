/*
 * Robolectric tests of the third-party login screen. The sign-in result is set beforehand through
 * Profile.setCurrentProfile and GoogleSignIn.setAccount. tap builds the screen, clicks one button,
 * settles pending work and polls the main looper until a signed-in screen finishes. The tests then
 * compare user rows in the record database and the login fields in PrefHelper. One test runs a
 * ReplacementServer that already holds an account, so signing in fetches it and setup is skipped.
 */
package com.zennora.sheday.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.ScreenRunner;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.serverapi.login.LoginApi;
import com.zennora.sheday.ui.main.MainActivity;
import com.zennora.sheday.ui.newrecord.UserDBManager;
import com.zennora.sheday.ui.newrecord.UserHelper;
import com.zennora.sheday.ui.newrecord.data.RecordDBHelper;
import com.zennora.sheday.ui.newrecord.data.User;
import com.zennora.sheday.ui.setup.DialogSetupInfo;
import com.zennora.stubserver.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {

    /**
     * Counts the rows in the user table. The helper is closed in finally, so it does not stay open
     * even when countOf throws.
     */
    private static long userRows() throws Exception {
        RecordDBHelper helper = RecordDBHelper.getHelper(SheDayApp.getContext());
        try {
            return helper.getUserDao().countOf();
        } finally {
            helper.close();
        }
    }

    /** Opens the login screen, taps a button and lets the sign-in and the server answer. */
    private static ThirdLoginActivity tap(int button) throws InterruptedException {
        ThirdLoginActivity login = Robolectric.buildActivity(ThirdLoginActivity.class).setup().get();
        login.findViewById(button).performClick();
        ScreenRunner.settle();
        // a sign-in closes the screen once the server has answered
        for (int i = 0; i < 100 && PrefHelper.isLoggedIn() && !login.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return login;
    }

    @Test
    public void returningUserGetsHerAccountFromTheServerAndNoSetup() throws Exception {
        // The server is stopped in finally so a failed assertion does not leave it running for
        // later tests.
        ReplacementServer server = ReplacementServer.startForApp();
        try {
            // the server already holds the account, set up on another phone
            PrefHelper.setUnionId("g-32");
            User held = new User();
            held.setUhid("g_g-32");
            held.setCycle(32);
            held.setBleedingCycle(5);
            held.setStatus(1);
            LoginApi.login(held);
            PrefHelper.setUnionId("");

            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            ScreenRunner.settle();
            // The welcome dialog shown by MainActivity's first start; its used-user button opens
            // the login screen.
            Dialog welcome = ShadowDialog.getLatestDialog();
            welcome.findViewById(R.id.used_user).performClick();
            assertEquals(ThirdLoginActivity.class.getName(),
                    shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
            GoogleSignIn.setAccount(new GoogleSignInAccount("g-32", "Mia", "Lane"));
            assertTrue(tap(R.id.btn_google).isFinishing());

            // Bringing MainActivity back after sign-in must not show the setup dialog or leave a
            // user sync pending, because the account came complete from the server.
            main.pause().stop().restart().start().resume();
            ScreenRunner.settle();
            assertFalse(ShadowDialog.getLatestDialog() instanceof DialogSetupInfo);
            assertFalse(PrefHelper.isUserSyncNeeded());
            ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            ListView rows = (ListView) profile.findViewById(android.R.id.list);
            // Row 5 of the profile list is the cycle row; its summary shows the 32 stored on the
            // server.
            View cycleRow = rows.getAdapter().getView(5, null, rows);
            assertEquals("32", ((TextView) cycleRow.findViewById(android.R.id.summary)).getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void cancelledSignInChangesNothing() throws Exception {
        // With no Facebook profile and no Google account, both sign-ins come back empty.
        Profile.setCurrentProfile(null);
        GoogleSignIn.setAccount(null);
        UserHelper.setCycle(30);

        // Each cancelled sign-in leaves the screen open; only the close button finishes it.
        assertFalse(tap(R.id.btn_facebook).isFinishing());
        assertFalse(tap(R.id.btn_google).isFinishing());
        ThirdLoginActivity closed = tap(R.id.btn_close);
        assertTrue(closed.isFinishing());

        // Everything stays in the tourist state: the uhid is "tourist", the names are empty, one
        // user row remains and its cycle is still 30.
        assertFalse(PrefHelper.isLoggedIn());
        assertEquals("tourist", PrefHelper.getUhid());
        assertEquals("", PrefHelper.getUnionId());
        assertEquals("", PrefHelper.getAccountName());
        assertFalse(PrefHelper.isWelcomeDone());
        assertEquals(1, userRows());
        assertEquals(30, UserHelper.getCycle());
    }

    @Test
    public void facebookSignInKeepsTheAccountAndFindsItAgain() throws Exception {
        UserHelper.setCycle(30);
        Profile.setCurrentProfile(new Profile("1001", "Jane", "Doe"));

        assertTrue(tap(R.id.btn_facebook).isFinishing());
        User user = UserDBManager.getUserByFbId("1001");
        assertEquals("Jane", user.getFbFirstName());
        assertEquals("Doe", user.getFbLastName());
        // the tourist's settings go with her into the account, and no tourist row is left
        assertEquals(30, user.getCycle());
        assertNull(UserDBManager.getUserByUhid("tourist"));
        assertTrue(PrefHelper.isLoggedIn());
        assertEquals("1001", PrefHelper.getUnionId());
        assertEquals(user.getUhid(), PrefHelper.getUhid());
        assertEquals("Jane Doe", PrefHelper.getAccountName());
        assertTrue(PrefHelper.isWelcomeDone());
        // The row count is kept so the second sign-in can be shown to reuse the row instead of
        // adding one.
        long rows = userRows();

        // The cycle is changed on the signed-in user; signing in again keeps the same uhid and row
        // count and leaves 33 in place.
        UserHelper.setCycle(33);
        assertTrue(tap(R.id.btn_facebook).isFinishing());
        assertEquals(user.getUhid(), PrefHelper.getUhid());
        assertEquals(rows, userRows());
        assertEquals(33, UserHelper.getCycle());
    }

    @Test
    public void googleSignInKeepsTheAccountAndFindsTheRowHoldingItsId() throws Exception {
        GoogleSignIn.setAccount(new GoogleSignInAccount("g-77", "Mia", "Lane"));

        assertTrue(tap(R.id.btn_google).isFinishing());
        User user = UserDBManager.getUserByGId("g-77");
        assertEquals("Mia", user.getgFirstName());
        assertEquals("Lane", user.getgLastName());
        assertTrue(PrefHelper.isLoggedIn());
        assertEquals("g-77", PrefHelper.getUnionId());
        assertEquals(user.getUhid(), PrefHelper.getUhid());
        assertEquals("Mia Lane", PrefHelper.getAccountName());

        // after the server gave the account its own uhid, a new sign-in finds that row
        UserDBManager.deleteAllUsers();
        User synced = new User();
        synced.setUhid("uh7");
        synced.setgId("g-77");
        synced.setCycle(31);
        UserDBManager.saveUser(synced);
        PrefHelper.setLoggedIn(false);
        PrefHelper.setUhid("tourist");

        // The sign-in finds the row by its Google id, switches the uhid to "uh7" without adding a
        // row, and writes the Google name into that row.
        assertTrue(tap(R.id.btn_google).isFinishing());
        assertEquals("uh7", PrefHelper.getUhid());
        assertEquals(1, userRows());
        assertEquals(31, UserHelper.getCycle());
        assertEquals("Mia", UserHelper.getCurrentUser().getgFirstName());
    }
}
