/*
 * Robolectric tests that drive the settings screens through clicks and check what lands in
 * preferences, toasts and notifications. The PIN test walks PasswordActivity into two
 * SetPasswordActivity screens built from the intents it started, then resets the PIN. The
 * notification tests reach the custom tip editor from the reminder list and from the period tip
 * screen. The reminder tests move the period start a number of days back, then fire the daily
 * alarm's saved intent straight into ReminderReceiver and collect the texts it posted.
 * runDailyCheck asserts that a daily alarm aimed at ReminderReceiver is already scheduled before
 * it fires it.
 */
package com.zennora.sheday.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.ui.newrecord.RecordDBManager;
import com.zennora.sheday.ui.newrecord.UserHelper;
import com.zennora.sheday.ui.settings.notification.CustomeTipActivity;
import com.zennora.sheday.ui.settings.notification.NotificationActivity;
import com.zennora.sheday.ui.settings.notification.ReminderReceiver;
import com.zennora.sheday.ui.settings.password.PasswordActivity;
import com.zennora.sheday.ui.settings.password.SetPasswordActivity;
import com.zennora.sheday.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Builds the screen from an intent captured off the caller's shadow, so the new activity sees
     * exactly what the caller sent; setup() runs it through create, start and resume.
     */
    private static SetPasswordActivity openSetPassword(Intent intent) {
        return Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
    }

    /**
     * Sets the text directly, which fires any text watcher on the field; the change flow below
     * depends on that, since the old PIN is checked as it is typed, with no button press.
     */
    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void setsChangesAndResetsThePin() {
        ActivityController<PasswordActivity> controller = Robolectric.buildActivity(PasswordActivity.class).setup();
        PasswordActivity passwords = controller.get();
        // With no PIN stored yet, there is nothing to change, so the change button starts
        // disabled.
        assertFalse(passwords.findViewById(R.id.button_change_pwd).isEnabled());

        passwords.findViewById(R.id.button_set_pwd).performClick();
        SetPasswordActivity set = openSetPassword(shadowOf(passwords).getNextStartedActivity());
        View setScreen = set.getWindow().getDecorView();
        Button confirm = (Button) set.findViewById(R.id.btn_confirm);
        // Confirm stays disabled until a PIN is typed, so the click only counts after the input
        // below.
        assertFalse(confirm.isEnabled());
        type(setScreen, R.id.ed_pin_input, "1234");
        confirm.performClick();
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", PrefHelper.getPassword());
        assertTrue(set.isFinishing());

        // Cycling the controller back to resume lets the password screen refresh its buttons from
        // the stored PIN, swapping the set button for reset.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, passwords.findViewById(R.id.button_reset_pwd).getVisibility());
        assertEquals(View.GONE, passwords.findViewById(R.id.button_set_pwd).getVisibility());

        // a change asks for the current PIN first
        passwords.findViewById(R.id.button_change_pwd).performClick();
        SetPasswordActivity change = openSetPassword(shadowOf(passwords).getNextStartedActivity());
        View changeScreen = change.getWindow().getDecorView();
        // A wrong current PIN is rejected as soon as it is typed: a toast appears and the new-PIN
        // row stays hidden.
        type(changeScreen, R.id.ed_pin_input_old, "1111");
        assertEquals("The current PIN is wrong", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, change.findViewById(R.id.ll_new_pwd).getVisibility());
        // Typing the right PIN shows the new-PIN row at once; only then can the new PIN be typed
        // and confirmed.
        type(changeScreen, R.id.ed_pin_input_old, "1234");
        assertEquals(View.VISIBLE, change.findViewById(R.id.ll_new_pwd).getVisibility());
        type(changeScreen, R.id.ed_pin_input, "5678");
        change.findViewById(R.id.btn_confirm).performClick();
        assertEquals("5678", PrefHelper.getPassword());

        // Reset stores the empty string rather than removing the PIN, and the set button returns.
        passwords.findViewById(R.id.button_reset_pwd).performClick();
        assertEquals("", PrefHelper.getPassword());
        assertEquals(View.VISIBLE, passwords.findViewById(R.id.button_set_pwd).getVisibility());

        // the toolbar's up arrow closes the screen
        passwords.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(passwords.isFinishing());
    }

    @Test
    public void notificationScreenOpensTheCustomTipWhichSavesClearsAndCancels() {
        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // Row 0 is the custom tip entry; the remaining three rows are reminder switches.
        ListView list = (ListView) notifications.findViewById(android.R.id.list);
        // the custom tip and a switch for each reminder
        assertEquals(4, list.getAdapter().getCount());
        // performItemClick needs a row view, so one is built from the adapter for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = shadowOf(notifications).getNextStartedActivity();
        assertEquals(CustomeTipActivity.class.getName(), opened.getComponent().getClassName());

        // The editor is built from the captured intent, as the list would have started it.
        CustomeTipActivity tip = Robolectric.buildActivity(CustomeTipActivity.class, opened).setup().get();
        EditText input = (EditText) tip.findViewById(R.id.ed_tip);
        input.setText("Take a warm bath");
        tip.findViewById(R.id.btn_save).performClick();
        assertEquals("Take a warm bath", PrefHelper.getCustomTip());
        assertTrue(tip.isFinishing());

        // A second editor, built with no intent, shows that clear only empties the field and
        // cancel closes without saving, so the tip saved above survives.
        CustomeTipActivity again = Robolectric.buildActivity(CustomeTipActivity.class).setup().get();
        input = (EditText) again.findViewById(R.id.ed_tip);
        input.setText("Rest");
        again.findViewById(R.id.iv_clear).performClick();
        assertEquals("", input.getText().toString());
        again.findViewById(R.id.btn_cancel).performClick();
        assertTrue(again.isFinishing());
        assertEquals("Take a warm bath", PrefHelper.getCustomTip());
    }

    @Test
    public void periodTipScreenTurnsThePeriodReminderOffAndShowsItsText() {
        PrefHelper.setCustomTip("Take a warm bath");
        ActivityPeriodComesTip screen = Robolectric.buildActivity(ActivityPeriodComesTip.class).setup().get();
        assertEquals("Take a warm bath", ((TextView) screen.findViewById(R.id.custom_tip)).getText().toString());
        Switch remind = (Switch) screen.findViewById(R.id.period_remind_switch);
        // With nothing stored, the switch shows as on; one click writes false under the period
        // reminder key, which the read below defaults to true.
        assertTrue(remind.isChecked());
        remind.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(screen)
                .getBoolean(screen.getString(R.string.pref_key_remind_period), true));

        // Tapping the tip text opens the same editor the notification list opens.
        screen.findViewById(R.id.custom_tip).performClick();
        assertEquals(CustomeTipActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Counting back by day of year lets Calendar roll month and year boundaries. Calendar.MONTH is
     * zero-based, hence the +1 for DateUtils.toDate. For example, 28 days before 10 March in a
     * non-leap year gives 10 February, passed as month 2, day 10.
     */
    private static void periodStartedDaysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        RecordDBManager.setPeriodStart(DateUtils.toDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
    }

    /**
     * Runs the daily check that the app's start scheduled; the texts of the reminders it posted.
     */
    private static List<String> runDailyCheck() {
        Context app = SheDayApp.getContext();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first means the returned list holds only what this run posted, so a second call
        // in one test does not see the first call's reminder.
        notifications.cancelAll();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The scheduled alarm must repeat every day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The intent saved in the alarm's PendingIntent is delivered by hand, so the check runs
        // now instead of at the alarm's time.
        Intent check = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReminderReceiver.class.getName(), check.getComponent().getClassName());
        new ReminderReceiver().onReceive(app, check);

        List<String> texts = new ArrayList<>();
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            texts.add(notification.extras.getString(Notification.EXTRA_TEXT));
        }
        return texts;
    }

    @Test
    public void remindersFollowTheirDayAndSwitch() {
        // With a 28-day cycle, a start 28 days back makes the next period due today. Only the
        // period reminder is posted, and its text is the custom tip.
        UserHelper.setCycle(28);
        UserHelper.setBleedingCycle(5);
        PrefHelper.setCustomTip("Take a warm bath");

        // the next period is due today
        periodStartedDaysAgo(28);
        List<String> posted = runDailyCheck();
        assertEquals(1, posted.size());
        assertEquals("Take a warm bath", posted.get(0));

        // The same day with the period preference off posts nothing at all.
        PreferenceManager.getDefaultSharedPreferences(SheDayApp.getContext()).edit()
                .putBoolean(SheDayApp.getContext().getString(R.string.pref_key_remind_period), false).apply();
        assertTrue(runDailyCheck().isEmpty());
    }

    @Test
    public void fertileDayPostsOnlyTheFertileReminder() {
        // The cycle matches the test above, so only the distance to the next period decides which
        // reminder is posted.
        UserHelper.setCycle(28);
        UserHelper.setBleedingCycle(5);
        // the next period is 14 days away
        periodStartedDaysAgo(14);
        List<String> posted = runDailyCheck();
        assertEquals(1, posted.size());
        assertEquals("Today is your most fertile day.", posted.get(0));
    }
}
