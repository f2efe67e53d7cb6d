/*
 * Robolectric tests of the setup dialogs, shown over a plain Activity. The welcome dialog branches
 * either to the setup dialog or to the login screen. The setup dialog opens one wheel dialog per
 * row, writes each pick back into that row, and stores the user on confirm. Wheel dialogs are
 * reached through ShadowDialog.getLatestDialog, so each one has to be opened right before its
 * wheel is turned. The tests also check the init-dialog flag in ShareContext, the analysis service
 * start and the settings-done broadcast.
 */
package com.zennora.sheday.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.zennora.sheday.R;
import com.zennora.sheday.ShareContext;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.analyse.AnalyseDataIntentService;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.ui.newrecord.UserDBManager;
import com.zennora.sheday.ui.newrecord.UserHelper;
import com.zennora.sheday.ui.newrecord.data.User;
import com.zennora.sheday.ui.settings.ThirdLoginActivity;
import com.zennora.sheday.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import antistatic.spinnerwheel.AbstractWheel;

@RunWith(RobolectricTestRunner.class)
public class SetupDialogsTest {

    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static DialogWelcome showWelcome(Activity host) {
        DialogWelcome welcome = new DialogWelcome(host, R.style.DialogTheme);
        welcome.show();
        return welcome;
    }

    /**
     * Relies on the click showing a new dialog, so the latest dialog is the one that row opened.
     */
    private static Dialog openFrom(Dialog dialog, int rowId) {
        dialog.findViewById(rowId).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void pickAndConfirm(Dialog wheelDialog, int wheelId, int item) {
        ((AbstractWheel) wheelDialog.findViewById(wheelId)).setCurrentItem(item);
        wheelDialog.findViewById(R.id.btn_confirm).performClick();
        // the dismiss listeners run from the main looper
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** turns the year, month and day wheels to the day and confirms */
    private static void pickDayAndConfirm(Dialog lastDay, Calendar day) {
        // The year wheel index is the year minus this year plus one, so this year is item 1 and
        // last year item 0. The month wheel matches Calendar's zero-based month, and the day index
        // is the day of month minus one; for example, the 17th is item 16.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        ((AbstractWheel) lastDay.findViewById(R.id.year)).setCurrentItem(day.get(Calendar.YEAR) - thisYear + 1);
        ((AbstractWheel) lastDay.findViewById(R.id.month)).setCurrentItem(day.get(Calendar.MONTH));
        pickAndConfirm(lastDay, R.id.day, day.get(Calendar.DAY_OF_MONTH) - 1);
    }

    private static Calendar daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -days);
        return day;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void newUserGoesFromWelcomeToSetup() {
        DialogWelcome welcome = showWelcome(host());
        welcome.findViewById(R.id.new_user).performClick();
        Dialog setup = ShadowDialog.getLatestDialog();
        assertTrue(setup instanceof DialogSetupInfo);
        assertTrue(setup.isShowing());
        assertFalse(welcome.isShowing());
        // The init-dialog flag is on while the setup dialog shows, and the login branch below
        // leaves it off.
        assertTrue(ShareContext.getInstance().isInitDialogShowing());
    }

    @Test
    public void usedUserGoesFromWelcomeToLogin() {
        Activity host = host();
        DialogWelcome welcome = showWelcome(host);
        welcome.findViewById(R.id.used_user).performClick();
        assertEquals(ThirdLoginActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertFalse(welcome.isShowing());
        assertFalse(ShareContext.getInstance().isInitDialogShowing());
    }

    @Test
    public void setupStoresThePicksAndStartsTheAnalysis() {
        // Cleared first so that a true value after confirm proves the confirm set it.
        ShareContext.getInstance().setNeedLoading(false);
        final List<String> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(SheDayApp.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("com.shedayapp.setting.done"));

        DialogSetupInfo setup = new DialogSetupInfo(host(), R.style.DialogTheme);
        setup.show();
        // The defaults shown before any pick.
        assertEquals("28 days", text(setup, R.id.cycle_length));
        assertEquals("Prefer not to say", text(setup, R.id.belief));

        // The cycle wheel starts at 15 days, so item 15 means 30 days. The period dialog reuses
        // the same wheel id but starts at 2 days, so item 4 means 6. Belief item 1 shows "Muslim"
        // and is stored as 1.
        pickAndConfirm(openFrom(setup, R.id.cycle_length), R.id.wheel_cycle_length, 30 - 15);
        assertEquals("30 days", text(setup, R.id.cycle_length));
        pickAndConfirm(openFrom(setup, R.id.period_length), R.id.wheel_cycle_length, 6 - 2);
        assertEquals("6 days", text(setup, R.id.period_length));
        pickAndConfirm(openFrom(setup, R.id.belief), R.id.wheel_belief, 1);
        assertEquals("Muslim", text(setup, R.id.belief));
        String fiveDaysAgo = DateUtils.formatDate(daysAgo(5).getTime());
        pickDayAndConfirm(openFrom(setup, R.id.last_day), daysAgo(5));
        assertEquals(fiveDaysAgo, text(setup, R.id.last_day));
        // Tapping "want baby" makes the stored status 4, where the untouched dialog in the next
        // test stores 1.
        setup.findViewById(R.id.want_baby).performClick();

        setup.findViewById(R.id.btn_confirm_result).performClick();
        assertFalse(setup.isShowing());
        User user = UserHelper.getCurrentUser();
        assertEquals(30, user.getCycle());
        assertEquals(6, user.getBleedingCycle());
        assertEquals(1, user.getReligious());
        assertEquals(fiveDaysAgo, user.getLastDay());
        assertEquals(4, user.getStatus());
        assertTrue(PrefHelper.isWelcomeDone());
        assertTrue(ShareContext.getInstance().isNeedLoading());
        Intent analysis = shadowOf(SheDayApp.getInstance()).getNextStartedService();
        assertEquals(AnalyseDataIntentService.class.getName(), analysis.getComponent().getClassName());
        // The local broadcast is delivered through the main looper, so it is counted only after
        // idling; exactly one is expected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts.size());
    }

    @Test
    public void calculateStoresTheUntouchedValuesShown() {
        DialogSetupInfo setup = new DialogSetupInfo(host(), R.style.DialogTheme);
        setup.show();
        String shownDay = text(setup, R.id.last_day);
        // Confirming with nothing touched stores what was shown: a 28-day cycle, a 4-day period,
        // status 1, religion 3 and the displayed last day.
        setup.findViewById(R.id.btn_confirm_result).performClick();

        // a stored row, so that on a later day the prediction still starts from this day
        User stored = UserDBManager.getUserByUhid(PrefHelper.getUhid());
        assertEquals(28, stored.getCycle());
        assertEquals(4, stored.getBleedingCycle());
        assertEquals(1, stored.getStatus());
        assertEquals(3, stored.getReligious());
        assertEquals(shownDay, stored.getLastDay());
    }

    @Test
    public void lastDayCanBeMovedPastTheStoredDay() {
        // The stored day, 20 days back, is where the wheels start, so confirming untouched keeps
        // it unchanged.
        String stored = DateUtils.formatDate(daysAgo(20).getTime());
        UserHelper.setLastDay(stored);
        Activity host = host();

        // the stored day is where the wheels start
        DialogSetupLastDay unchanged = new DialogSetupLastDay(host, R.style.DialogTheme);
        unchanged.show();
        unchanged.findViewById(R.id.btn_confirm).performClick();
        assertEquals(stored, UserHelper.getLastDay());

        DialogSetupLastDay later = new DialogSetupLastDay(host, R.style.DialogTheme);
        later.show();
        // Turning the wheels to today moves the last day forward, past the stored day.
        pickDayAndConfirm(later, Calendar.getInstance());
        assertEquals(DateUtils.formatDate(Calendar.getInstance().getTime()), UserHelper.getLastDay());
    }
}
