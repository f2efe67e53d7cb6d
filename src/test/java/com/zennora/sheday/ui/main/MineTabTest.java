/*
 * Checks the main screen's mine tab: the profile card, the rows that open other screens, the
 * update row, the language picker with the translations behind it, and deleting all data. Each
 * test first marks the welcome as done. It then stores profile data through the preference, user
 * and record helpers before openMineTab builds the main screen, taps the mine tab button and
 * settles. The update test also starts a ReplacementServer to publish a newer version. The
 * translation test reads string resources straight from the source tree.
 */
package com.zennora.sheday.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.sheday.R;
import com.zennora.sheday.ScreenRunner;
import com.zennora.sheday.ShareContext;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.ui.newrecord.RecordDBManager;
import com.zennora.sheday.ui.newrecord.UserDBManager;
import com.zennora.sheday.ui.newrecord.UserHelper;
import com.zennora.sheday.ui.newrecord.data.Record;
import com.zennora.sheday.ui.newrecord.data.User;
import com.zennora.sheday.ui.settings.ActivityPeriodComesTip;
import com.zennora.sheday.ui.settings.ProfileActivity;
import com.zennora.sheday.ui.settings.notification.NotificationActivity;
import com.zennora.sheday.ui.settings.password.PasswordActivity;
import com.zennora.sheday.utils.LanguageUtils;

import com.zennora.stubserver.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    @Before
    public void welcomeDone() {
        // Runs before every test; the delete test later checks that deleting all data clears this
        // flag again.
        PrefHelper.setWelcomeDone(true);
    }

    /**
     * Launches the main screen and taps the mine tab.
     */
    private static Activity openMineTab() {
        // Each call builds a new main screen, so a test can reopen the tab to see state stored by
        // an earlier step.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_mine).performClick();
        ScreenRunner.settle();
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void saveUser(String uhid, int cycle, int period, int status) {
        // The uhid goes both into preferences and onto a saved User, and only then are the cycle,
        // period and status set through UserHelper.
        PrefHelper.setUhid(uhid);
        User user = new User();
        user.setUhid(uhid);
        UserDBManager.saveUser(user);
        UserHelper.setCycle(cycle);
        UserHelper.setBleedingCycle(period);
        UserHelper.setStatus(status);
    }

    @Test
    public void showsTheProfileCard() throws Exception {
        saveUser("u1", 30, 5, 2);
        PrefHelper.setAccountName("Alice");
        File avatar = new File(SheDayApp.getInstance().getFilesDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UserHelper.setHeardImg(avatar.getPath());

        Activity main = openMineTab();
        // The summary puts three spaces between the cycle part and the period part.
        assertEquals("Cycle 30 days   Period 5 days", text(main, R.id.preference_summary));
        assertEquals("Alice", text(main, R.id.name));
        // Status 2 from saveUser shows as the irregular-period line.
        assertEquals("My period is irregular", text(main, R.id.profile_status));
        Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.profile_icon)).getDrawable()).getBitmap();
        // The 800-pixel-wide avatar is shown 200 pixels wide, so the card scales it down.
        assertEquals(200, shown.getWidth());
        // The update row's summary shows the installed version name.
        assertEquals("1.0", ((TextView) main.findViewById(R.id.update).findViewById(R.id.summary)).getText().toString());
    }

    @Test
    public void rowsOpenTheirScreensAndTheFollowPage() {
        Activity main = openMineTab();
        int[] rows = {R.id.me_preference, R.id.period_comes_tip, R.id.notification, R.id.password};
        Class<?>[] screens = {ProfileActivity.class, ActivityPeriodComesTip.class, NotificationActivity.class, PasswordActivity.class};
        // rows and screens are paired by index, so both arrays must keep the same length and
        // order.
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        main.findViewById(R.id.follow).performClick();
        // The follow page is started from the application context, not the activity, so its intent
        // is read from the app's shadow.
        Intent follow = shadowOf(SheDayApp.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, follow.getAction());
        assertEquals("https://social.example/app-page/?skip_nax_wizard=true", follow.getDataString());
    }

    @Test
    public void updateRowNeedsTheNetworkAndOpensTheStoreForANewVersion() throws Exception {
        Activity main = openMineTab();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, a tap on the update row only gives a toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.findViewById(R.id.update).performClick();
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());

        // the silent check at start finds a newer version on the server
        ReplacementServer server = ReplacementServer.startForApp();
        server.setUpdateDocument("{\"packageName\":\"com.zennora.sheday\",\"versionCode\":2,\"versionName\":\"1.1\"}");
        try {
            shadowOf(connectivity).setActiveNetworkInfo(online);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            // Settles up to 200 times until the start-up check has set the new-version flag in the
            // shared context.
            for (int i = 0; i < 200 && !ShareContext.getInstance().hasNewVersion(); i++) {
                ScreenRunner.settle();
            }
            // The screen goes through stop and restart so it comes back to the foreground after
            // the flag is set, before the mine tab is opened.
            controller.pause().stop().restart().start().resume();
            Activity again = controller.get();
            again.findViewById(R.id.button_mine).performClick();
            TextView summary = (TextView) again.findViewById(R.id.update).findViewById(R.id.summary);
            // With a newer version known, the summary changes colour, and a tap opens the
            // package's store page instead of checking.
            assertEquals(Color.parseColor("#fe6b8e"), summary.getCurrentTextColor());
            again.findViewById(R.id.update).performClick();
            assertEquals("market://details?id=com.zennora.sheday", shadowOf(again).getNextStartedActivity().getDataString());
        } finally {
            server.stop();
            // The new-version flag lives in a shared singleton, so it is reset here to keep it out
            // of later tests.
            ShareContext.getInstance().setNewVersionFound(false);
        }
    }

    @Test
    public void languagePickerSavesAppliesAndRestarts() {
        Activity main = openMineTab();
        assertEquals("English", ((TextView) main.findViewById(R.id.language).findViewById(R.id.summary)).getText().toString());
        main.findViewById(R.id.language).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("中文", dialog.getListView().getAdapter().getItem(1).toString());
        // Picks the second entry (position and id 1) and confirms it with the positive button.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenRunner.settle();

        assertEquals("zh", PrefHelper.getLanguage());
        // The choice is saved, applied to the app's resource configuration and announced by a
        // broadcast, the first one the app sent in this test.
        assertEquals("zh", SheDayApp.getInstance().getResources().getConfiguration().getLocales().get(0).getLanguage());
        Intent changed = shadowOf(SheDayApp.getInstance()).getBroadcastIntents().get(0);
        assertEquals("wifi.intent.action.LANGUAGE_CHANGED", changed.getAction());

        // A new main screen shows the row's title and summary in the chosen language.
        Activity restarted = openMineTab();
        assertEquals("语言", ((TextView) restarted.findViewById(R.id.language).findViewById(R.id.title)).getText().toString());
        assertEquals("中文", ((TextView) restarted.findViewById(R.id.language).findViewById(R.id.summary)).getText().toString());
    }

    @Test
    public void eachOfferedLanguageHasEveryString() throws Exception {
        List<String> english = translatableNames("values");
        for (String code : LanguageUtils.getLanguageEntries(SheDayApp.getInstance())) {
            // The default language is skipped; its strings are the values-folder names that every
            // other language is checked against.
            if (!code.equals(LanguageUtils.defaultLanguage)) {
                List<String> missing = new ArrayList<>(english);
                // Resource folders mark a region with "-r", so a code such as "pt_BR" maps to
                // values-pt-rBR. The names left over after removing that folder's names are the
                // missing ones.
                missing.removeAll(translatableNames("values-" + code.replace("_", "-r")));
                // The code serves as the failure message, and comparing with an empty list prints
                // the missing names.
                assertEquals(code, new ArrayList<String>(), missing);
            }
        }
    }

    /** the strings and string arrays of every values file of the folder */
    private static List<String> translatableNames(String folder) throws Exception {
        List<String> names = new ArrayList<>();
        // Paths are relative to the directory the tests run in. A folder that does not exist makes
        // listFiles return null, and the loop then throws.
        for (File file : new File("src/main/res/" + folder).listFiles()) {
            for (String tag : new String[]{"string", "string-array"}) {
                // Each file is parsed once per tag, so twice in all.
                NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(file).getElementsByTagName(tag);
                for (int i = 0; i < strings.getLength(); i++) {
                    Element string = (Element) strings.item(i);
                    // A missing translatable attribute reads as an empty string, so only an
                    // explicit "false" leaves a string out.
                    if (!"false".equals(string.getAttribute("translatable"))) {
                        names.add(string.getAttribute("name"));
                    }
                }
            }
        }
        return names;
    }

    @Test
    public void deletingAllDataStartsAgainEmptyAndLoggedOut() {
        saveUser("u2", 32, 6, 1);
        PrefHelper.setAccountName("Bea");
        PrefHelper.setLoggedIn(true);
        PrefHelper.setPassword("1234");
        Record record = new Record();
        record.setDate(new Date().getTime());
        record.setFlow(101);
        RecordDBManager.saveOrUpdateRecord(record);

        Activity main = openMineTab();
        main.findViewById(R.id.delete_all_data).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenRunner.settle();
        // After the delete, the screen finishes and starts a fresh main screen, the welcome flag
        // is cleared and the whole preferences file is emptied.
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PrefHelper.isWelcomeDone());
        assertTrue(SheDayApp.getInstance().getSharedPreferences("sheday", Context.MODE_PRIVATE).getAll().isEmpty());

        Activity relaunched = openMineTab();
        // The relaunched tab shows the state of an empty install: default name, logged out, no
        // PIN, the tourist uhid and no record for today.
        assertEquals("Anonymous", text(relaunched, R.id.name));
        assertFalse(PrefHelper.isLoggedIn());
        assertEquals("", PrefHelper.getPassword());
        assertEquals("tourist", PrefHelper.getUhid());
        assertNull(RecordDBManager.getRecordByDate(new Date()));
    }
}
