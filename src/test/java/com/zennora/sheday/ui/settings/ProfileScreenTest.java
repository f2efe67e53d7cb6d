/*
 * Robolectric tests for the profile screen's settings list. They open ProfileActivity, build and
 * click rows by position, and check the stored user settings, the row summaries, the dialogs for
 * cycle and period length, the routing to the login screen when logged out, a tracking event, and
 * the scaling of a picked avatar. Clicks idle the main looper so posted work runs before the
 * asserts. Started services are drained to tell whether the analysis service was asked for.
 */
package com.zennora.sheday.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.triggertrap.seekarc.SeekArc;
import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.analyse.AnalyseDataIntentService;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.ui.newrecord.UserDBManager;
import com.zennora.sheday.ui.newrecord.UserHelper;
import com.zennora.sheday.ui.newrecord.data.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileScreenTest {

    /**
     * Each constant is the position of a row in the list adapter.
     */
    private static final int AVATAR = 0, ACCOUNT = 1, OVULATION = 2, PREGNANCY = 3, LATE_LUTEAL = 4,
            CYCLE = 5, PERIOD = 6, LOGIN = 7;

    /**
     * Set by open(), which every test calls before any other helper.
     */
    private ProfileActivity profile;

    private ListView rows;

    /** Opens the profile screen as the mine tab's row does. */
    private void open() {
        Intent intent = new Intent(SheDayApp.getContext(), ProfileActivity.class);
        profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        rows = (ListView) profile.findViewById(android.R.id.list);
    }

    private View row(int position) {
        // A null convertView makes the adapter build a fresh row each time, so the row reflects
        // the settings as they are now.
        return rows.getAdapter().getView(position, null, rows);
    }

    private void click(int position) {
        // The click is passed with id 0. Idling the main looper then runs what the click posted.
        rows.performItemClick(row(position), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String summary(int position) {
        return ((TextView) row(position).findViewById(android.R.id.summary)).getText().toString();
    }

    private boolean checked(int position) {
        return row(position).findViewById(R.id.pref_right_icon).getVisibility() == View.VISIBLE;
    }

    private boolean analysisStarted() {
        // Every queued service start is taken off the queue, so the next call sees only starts
        // made after this one. Tests call it once after open to clear what opening queued.
        boolean started = false;
        Intent service;
        while ((service = shadowOf(SheDayApp.getInstance()).getNextStartedService()) != null) {
            started |= AnalyseDataIntentService.class.getName().equals(service.getComponent().getClassName());
        }
        return started;
    }

    private String startedActivity() {
        return shadowOf(profile).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rowsShowTheNameAccountAndLengths() {
        // The name is saved through UserDBManager, while the lengths and the account are set
        // through their helpers before the screen is opened.
        User user = UserHelper.getCurrentUser();
        user.setgFirstName("Ada");
        user.setgLastName("Lovelace");
        UserDBManager.saveUser(user);
        UserHelper.setCycle(30);
        UserHelper.setBleedingCycle(6);
        PrefHelper.setAccountName("ada@example.com");
        open();

        assertEquals("Ada Lovelace", ((TextView) row(AVATAR).findViewById(R.id.pref_name)).getText().toString());
        assertEquals("ada@example.com", summary(ACCOUNT));
        assertEquals("30", summary(CYCLE));
        assertEquals("6", summary(PERIOD));
        // the default status 1 is the ovulation mode
        assertTrue(checked(OVULATION));
        // Opening the screen alone starts no analysis.
        assertFalse(analysisStarted());
    }

    @Test
    public void modeRowMovesTheCheckAndStoresTheStatus() {
        open();
        // Choosing pregnancy stores status 2 and late luteal stores 4, and only the chosen row
        // keeps its check.
        click(PREGNANCY);
        assertEquals(2, UserHelper.getStatus());
        assertTrue(checked(PREGNANCY));
        assertFalse(checked(OVULATION));
        assertFalse(checked(LATE_LUTEAL));

        click(LATE_LUTEAL);
        assertEquals(4, UserHelper.getStatus());
        assertTrue(checked(LATE_LUTEAL));
        assertFalse(checked(PREGNANCY));
    }

    @Test
    public void cycleDialogOkStoresTheLengthAndRestartsTheAnalysis() {
        open();
        analysisStarted();
        click(CYCLE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekArc) dialog.findViewById(R.id.dialog_cycle_set_up_seek_arc)).setProgress(17);
        assertEquals("32 days", ((TextView) dialog.findViewById(R.id.dialog_cycle_set_up_label)).getText().toString());
        dialog.findViewById(R.id.dialog_cycle_set_up_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(32, UserHelper.getCycle());
        assertEquals("32", summary(CYCLE));
        // OK stores 32, closes the dialog, updates the row summary and starts the analysis.
        assertTrue(analysisStarted());
    }

    @Test
    public void periodDialogCancelKeepsTheLength() {
        UserHelper.setBleedingCycle(5);
        open();
        analysisStarted();
        click(PERIOD);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekArc) dialog.findViewById(R.id.dialog_cycle_set_up_seek_arc)).setProgress(4);
        assertEquals("7 days", ((TextView) dialog.findViewById(R.id.dialog_cycle_set_up_label)).getText().toString());
        // Close leaves the stored 5 and the summary as they were, and starts no analysis.
        dialog.findViewById(R.id.dialog_cycle_set_up_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(5, UserHelper.getBleedingCycle());
        assertEquals("5", summary(PERIOD));
        assertFalse(analysisStarted());
    }

    @Test
    public void loggedOutRowsOpenTheLoginScreen() {
        open();
        click(AVATAR);
        // While logged out, the avatar, account and login rows each start ThirdLoginActivity.
        assertEquals(ThirdLoginActivity.class.getName(), startedActivity());
        click(ACCOUNT);
        assertEquals(ThirdLoginActivity.class.getName(), startedActivity());
        click(LOGIN);
        assertEquals(ThirdLoginActivity.class.getName(), startedActivity());
    }

    private static int nologinEvents() {
        // Counts every log message under the track tag that equals the event, so a second send
        // would show up as 2.
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("track")) {
            if ("event:nologin_profile_picandname".equals(item.msg)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void nologinEventIsSentOnlyWhenLoggedOut() {
        open();
        click(AVATAR);
        assertEquals(1, nologinEvents());

        PrefHelper.setLoggedIn(true);
        click(AVATAR);
        // Once logged in, a tap on the avatar row does not add another event.
        assertEquals(1, nologinEvents());
    }

    /** Taps the avatar row and answers the picker with a gallery item holding the given bytes. */
    private void pick(String item, byte[] content) {
        // The tap should start an ACTION_PICK request. The given bytes are registered as the
        // content behind a gallery URI, and RESULT_OK with that URI is delivered to the screen.
        click(AVATAR);
        ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/" + item);
        shadowOf(profile.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
        shadowOf(profile).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static byte[] photo() {
        // A solid 640 by 480 image is encoded as PNG at quality 100, which keeps the size exact.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Bitmap savedAvatar() throws IOException {
        try (InputStream in = new FileInputStream(UserHelper.getHeardImg())) {
            // decodeStream returns null for bytes it cannot read as an image.
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void loggedInAvatarPickIsScaledIntoTheAvatarFile() throws IOException {
        PrefHelper.setLoggedIn(true);
        open();
        pick("1", photo());

        String avatar = UserHelper.getHeardImg();
        assertEquals(new File(SheDayApp.getContext().getFilesDir(), ".sheday/icon.jpg").getPath(), avatar);
        Bitmap saved = savedAvatar();
        // The 640 by 480 pick is stored as 320 by 240, half on each side with the 4:3 shape kept.
        assertEquals(320, saved.getWidth());
        assertEquals(240, saved.getHeight());
    }

    @Test
    public void pickedFileThatIsNoImageKeepsTheSavedAvatar() throws IOException {
        PrefHelper.setLoggedIn(true);
        open();
        pick("1", photo());
        // The second pick's bytes are not an image, so the earlier 320-wide avatar must still
        // decode from the file.
        pick("2", "not a picture".getBytes());

        Bitmap saved = savedAvatar();
        assertNotNull(saved);
        assertEquals(320, saved.getWidth());
    }
}
