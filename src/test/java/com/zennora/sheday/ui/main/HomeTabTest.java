/*
 * Checks the main screen's home tab: the cycle summary, the backup status line, the tip lists and
 * the guide tips that lead to the calendar and the wiki. Each test stores what it needs through
 * the preference and user helpers and can run the analysis first through setUp. It then builds a
 * fresh main screen and settles it so the tab's posted work has finished. Navigation is read from
 * the activity's started intents one at a time. broadcast sends the tab the same local upload
 * broadcasts the uploader uses.
 */
package com.zennora.sheday.ui.main;

import static com.zennora.sheday.ScreenRunner.runWorkersOnly;
import static com.zennora.sheday.ScreenRunner.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.analyse.AnalyseDataIntentService;
import com.zennora.sheday.data.encyclopedia.ArticleDBManager;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.proxy.DataSyncProxy;
import com.zennora.sheday.rateus.RateUsDialog;
import com.zennora.sheday.rateus.RateUsHelper;
import com.zennora.sheday.ui.dialog.PickDateDialog;
import com.zennora.sheday.ui.newrecord.RecordDBManager;
import com.zennora.sheday.ui.newrecord.UserHelper;
import com.zennora.sheday.ui.settings.ThirdLoginActivity;
import com.zennora.sheday.ui.statistics.ActivityMonthAnalyse;
import com.zennora.sheday.ui.wiki.ArticleActivity;
import com.zennora.sheday.ui.wiki.WikiActivity;
import com.zennora.sheday.utils.DateUtils;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * the main screen with its home tab, before the tab's posted work has run
     */
    private static ActivityController<? extends Activity> startHome() {
        // setup takes the activity through create, start and resume. Tests that must control when
        // the tab's queued work runs call this directly instead of openHome.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static Activity openHome() {
        Activity home = startHome().get();
        // Settling lets the tab's posted work finish, so the views read afterwards show their
        // loaded state.
        settle();
        return home;
    }

    /** a user who set up a 28-day cycle with 5-day periods, her last period day daysAgo */
    private static void setUp(int daysAgo) {
        // The cycle values and the welcome and setup flags are all stored before the analysis
        // starts; showsNoSummaryBeforeSetup skips every one of them. With daysAgo 10 and a 5-day
        // period, the first period day lies 10 + 5 − 1 = 14 days back.
        UserHelper.setCycle(28);
        UserHelper.setBleedingCycle(5);
        // The last day is counted back from now and stored as a formatted date string, so the
        // expected day counts hold whatever day the test runs.
        UserHelper.setLastDay(DateUtils.formatDate(new DateTime().minusDays(daysAgo).toDate()));
        PrefHelper.setWelcomeDone(true);
        PrefHelper.setSetupDone(true);
        // The analysis is started and settled before any screen exists, so its results are already
        // in place when the tab opens.
        AnalyseDataIntentService.startAnalyse(SheDayApp.getInstance());
        settle();
    }

    private static String text(Activity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** the rows a list shows */
    private static ViewGroup rows(Activity home, int id) {
        // Goes two levels below the view with that id, taking the first child each time. The tests
        // treat the children of the returned group as the shown rows.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) home.findViewById(id)).getChildAt(0)).getChildAt(0);
    }

    private static Intent nextStarted(Activity home) {
        // Each call takes the next recorded start off the queue, so after a single start a second
        // call returns null.
        return shadowOf(home).getNextStartedActivity();
    }

    private static void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(SheDayApp.getInstance()).sendBroadcast(intent);
        // Settling after the send applies the receivers' view changes before the test reads them.
        settle();
    }

    @Test
    public void showsTheCycleSummary() {
        // her period started 14 days ago, so the next one is due in 14 days, at the end of the
        // fertile window's 10 days
        setUp(10);
        Activity home = openHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_summary).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.home_summary_progress).getVisibility());
        assertEquals("Next period in", text(home, R.id.home_status_label));
        assertEquals("14 days", text(home, R.id.home_cycle_days));
        assertEquals("Fertile window ends in", text(home, R.id.home_phase_label));
        assertEquals("4 days", text(home, R.id.home_next_days));
        assertEquals("Fertile days: high chance", text(home, R.id.home_period_status));
        // The chance is only checked to be a whole percentage, not any particular value.
        assertTrue(text(home, R.id.home_chance_percent).matches("\\d+%"));
    }

    @Test
    public void showsNoSummaryBeforeSetup() {
        Activity home = openHome();
        // Without setup the summary is hidden but keeps its space (INVISIBLE, not GONE), and the
        // progress view is not shown either.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.home_summary).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.home_summary_progress).getVisibility());
    }

    @Test
    public void refreshesTheSummaryWhenTheAnalysisFinishes() {
        setUp(10);
        Activity home = openHome();
        // a period start recorded today, as the record screen does
        Date today = DateUtils.toDate(new DateTime().getYear(), new DateTime().getMonthOfYear(), new DateTime().getDayOfMonth());
        RecordDBManager.setPeriodStart(today);
        DataSyncProxy.syncDate(today, true, false);
        settle();
        // A period starting today changes the label, and the count becomes the whole 5-day period
        // that setUp stored.
        assertEquals("Period days left", text(home, R.id.home_status_label));
        assertEquals("5 days", text(home, R.id.home_cycle_days));
    }

    @Test
    public void showsTheUploadAndAsksToLogIn() {
        Activity home = openHome();
        // the app's uploader answers that she is not logged in
        broadcast(new Intent("com.shedayapp.uploadrecord.start"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_upload_layout).getVisibility());
        // The login answer arrives later than the broadcast itself. The loop waits up to 50 rounds
        // of 100 ms, settling each time, until the text starts with "Log in".
        for (int i = 0; i < 50 && !text(home, R.id.home_upload_text).startsWith("Log in"); i++) {
            SystemClock.sleep(100);
            settle();
        }
        assertEquals("Log in to back up your records", text(home, R.id.home_upload_text));
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_login_animation).getVisibility());
        // While the tab asks her to log in, a tap on the status text opens the login screen.
        home.findViewById(R.id.home_upload_text).performClick();
        assertEquals(ThirdLoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        // A done result of 0 switches to the backed-up text and hides the login animation, after
        // which a tap on the text starts nothing.
        broadcast(new Intent("com.shedayapp.uploadrecord.done").putExtra("result", 0));
        assertEquals("Your records are backed up", text(home, R.id.home_upload_text));
        assertEquals(View.GONE, home.findViewById(R.id.home_login_animation).getVisibility());
        home.findViewById(R.id.home_upload_text).performClick();
        assertNull(nextStarted(home));
    }

    @Test
    public void loginShortcutOpensTheLoginScreen() {
        Activity home = openHome();
        // A done result of -1 is enough to make the login animation open the login screen.
        broadcast(new Intent("com.shedayapp.uploadrecord.done").putExtra("result", -1));
        home.findViewById(R.id.home_login_animation).performClick();
        assertEquals(ThirdLoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    /** a tap on the list's first row opens that article */
    private static void firstRowOpensItsArticle(Activity home, ViewGroup list) {
        View first = list.getChildAt(0);
        String title = ((TextView) first.findViewById(R.id.title)).getText().toString();
        first.findViewById(R.id.article_tip_card).performClick();
        Intent article = nextStarted(home);
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        // The article is looked up by the intent's articleId extra, which reads as -1 when absent,
        // and its title must match the row that was tapped.
        assertEquals(title, ArticleDBManager.getArticle(article.getLongExtra("articleId", -1)).getTitle());
    }

    @Test
    public void healthTipsOpenTheirArticle() {
        setUp(10);
        Activity home = openHome();
        ViewGroup list = rows(home, R.id.home_health_tips_list);
        // Once the analysis has run, the health tips list shows exactly two rows.
        assertEquals(2, list.getChildCount());
        firstRowOpensItsArticle(home, list);
    }

    @Test
    public void instantTipsOpenTheirArticle() {
        setUp(10);
        Activity home = openHome();
        View entry = home.findViewById(R.id.home_instant_tips_entry);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        // A tap on the entry hides it and fills the instant tips list.
        assertEquals(View.GONE, entry.getVisibility());
        ViewGroup list = rows(home, R.id.home_instant_tips_list);
        assertTrue(list.getChildCount() > 0);
        firstRowOpensItsArticle(home, list);
    }

    @Test
    public void guideTipsLeadToTheCalendarThenTheWiki() {
        Activity home = openHome();
        // Before any flow is recorded, the calendar guide tip is not offered.
        assertEquals(View.GONE, home.findViewById(R.id.home_calendar_tip_animation).getVisibility());

        // once she has recorded a flow
        PrefHelper.setRecordedFlow(true);
        // A new screen is built at each step, so what it shows comes from the stored flags and not
        // from the previous screen's views.
        home = openHome();
        View calendarTip = home.findViewById(R.id.home_calendar_tip_animation);
        assertEquals(View.VISIBLE, calendarTip.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.home_wiki_tip_animation).getVisibility());
        calendarTip.performClick();
        assertEquals(ActivityMonthAnalyse.class.getName(), nextStarted(home).getComponent().getClassName());
        // The tapped tip hides at once on the same screen.
        assertEquals(View.GONE, calendarTip.getVisibility());

        home = openHome();
        // Once the calendar tip has been used, the next screen offers the wiki tip in its place.
        assertEquals(View.GONE, home.findViewById(R.id.home_calendar_tip_animation).getVisibility());
        View wikiTip = home.findViewById(R.id.home_wiki_tip_animation);
        assertEquals(View.VISIBLE, wikiTip.getVisibility());
        wikiTip.performClick();
        assertEquals(WikiActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        home = openHome();
        // Once the wiki tip has been used as well, neither guide tip shows.
        assertEquals(View.GONE, home.findViewById(R.id.home_wiki_tip_animation).getVisibility());
    }

    @Test
    public void entriesOpenTheCalendarAndTheWiki() {
        Activity home = openHome();
        home.findViewById(R.id.home_calendar_entry).performClick();
        assertEquals(ActivityMonthAnalyse.class.getName(), nextStarted(home).getComponent().getClassName());
        home.findViewById(R.id.home_wiki_tip_icon).performClick();
        assertEquals(WikiActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void quickRecordMarksThePickedDayAsAPeriodStart() {
        setUp(10);
        Activity home = openHome();
        ImageView button = (ImageView) home.findViewById(R.id.home_quick_record_button);
        home.findViewById(R.id.home_quick_record_entry).performClick();
        PickDateDialog dialog = (PickDateDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the dialog is open, the quick record button shows its open icon; after confirming
        // it returns to the plain icon.
        assertEquals(R.drawable.ic_quick_record_open, shadowOf(button.getDrawable()).getCreatedFromResId());

        DatePicker picker = (DatePicker) dialog.findViewById(R.id.date_picker);
        assertEquals(new DateTime().getYear(), picker.getYear());
        DateTime tomorrow = new DateTime().plusDays(1);
        // DatePicker months are zero-based, hence the -1.
        picker.updateDate(tomorrow.getYear(), tomorrow.getMonthOfYear() - 1, tomorrow.getDayOfMonth());
        // A day after today is not kept, and the picker stays on today.
        assertEquals(new DateTime().getDayOfMonth(), picker.getDayOfMonth());
        DateTime start = new DateTime().minusDays(2);
        picker.updateDate(start.getYear(), start.getMonthOfYear() - 1, start.getDayOfMonth());
        dialog.findViewById(R.id.btn_confirm).performClick();
        settle();

        assertFalse(dialog.isShowing());
        assertTrue(PrefHelper.hasRecordedFlow());
        assertEquals(R.drawable.ic_quick_record, shadowOf(button.getDrawable()).getCreatedFromResId());
        // The picked day is stored with flow 105, and the recorded-flow flag is set, the same flag
        // that turns on the calendar guide tip.
        assertEquals(105, RecordDBManager.getRecordByDate(
                DateUtils.toDate(start.getYear(), start.getMonthOfYear(), start.getDayOfMonth())).getFlow());
        // the summary follows once the analysis has run
        assertEquals("Period days left", text(home, R.id.home_status_label));
    }

    @Test
    public void asksForARatingAfterTheWiki() {
        // Three launches are recorded before the screen opens. With them, a RESULT_OK back from
        // the wiki brings up the rating dialog.
        for (int i = 0; i < 3; i++) {
            RateUsHelper.recordLaunch();
        }
        Activity home = openHome();
        home.findViewById(R.id.home_wiki_tip_icon).performClick();
        Intent wiki = nextStarted(home);
        shadowOf(home).receiveResult(wiki, Activity.RESULT_OK, null);
        settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateUsDialog);
        // After the dialog has been shown once, the helper stops asking.
        assertFalse(RateUsHelper.shouldShowRateUs());
    }

    // slip: both branches hid the divider
    @Test
    public void aDividerSeparatesTheTips() {
        setUp(10);
        ViewGroup list = rows(openHome(), R.id.home_health_tips_list);
        // Of the two rows, only the last one hides its divider.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.article_tip_divider).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.article_tip_divider).getVisibility());
    }

    // slip: the span for the next-days count was computed and not applied
    @Test
    public void theNextDaysCountIsDrawnLarge() {
        setUp(10);
        CharSequence next = ((TextView) openHome().findViewById(R.id.home_next_days)).getText();
        RelativeSizeSpan[] spans = ((Spanned) next).getSpans(0, next.length(), RelativeSizeSpan.class);
        // Exactly one size span must exist, starting at offset 1 of the shown text; its end is not
        // checked.
        assertEquals(1, spans.length);
        assertEquals(1, ((Spanned) next).getSpanStart(spans[0]));
    }

    // slip: the wiki tip opened the wiki on every touch event
    @Test
    public void aTapOnTheWikiTipOpensTheWikiOnce() {
        // With the calendar guide already marked as shown, the wiki tip is the one offered.
        PrefHelper.setCalendarGuideShown(true);
        Activity home = openHome();
        View wikiTip = home.findViewById(R.id.home_wiki_tip_animation);
        long now = SystemClock.uptimeMillis();
        // One down and up pair at the same point, 50 ms apart, makes a single tap, so the second
        // nextStarted call must find no further start.
        wikiTip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        wikiTip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        settle();
        assertEquals(WikiActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertNull(nextStarted(home));
    }

    // slip: the shown article list was changed on the worker thread
    @Test
    public void theTipsListChangesOnlyOnTheMainThread() {
        setUp(10);
        Activity home = startHome().get();
        // The adapter's count must match the laid-out rows after runWorkersOnly and before settle.
        // Only settle brings the list to its two rows.
        runWorkersOnly();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.home_health_tips_list);
        assertEquals(rows(home, R.id.home_health_tips_list).getChildCount(), list.getAdapter().getItemCount());
        settle();
        assertEquals(2, rows(home, R.id.home_health_tips_list).getChildCount());
    }

    // slip: each home tab left its worker thread running
    @Test
    public void theWorkerThreadEndsWithTheTab() throws InterruptedException {
        // Threads alive before the screen is built are left out, so only a worker started by this
        // tab counts. If several new threads share the name, the last one found is taken.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<? extends Activity> controller = startHome();
        settle();
        Thread worker = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("FragmentMain".equals(thread.getName()) && !before.contains(thread)) {
                worker = thread;
            }
        }
        assertNotNull(worker);
        controller.pause().stop().destroy();
        // Waits up to 2 s for the worker to end after the screen is destroyed.
        worker.join(2000);
        assertFalse(worker.isAlive());
    }
}
