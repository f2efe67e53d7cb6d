/*
 * Robolectric tests of the four-page setup wizard in SetupActivity. Its pages are fragments in the
 * fragment manager, with one unhidden at a time, so the helpers look up views only inside the
 * single unhidden page. Each page writes its value into UserHelper either as it changes or when
 * Next leaves it. The last Next sets the welcome and setup flags in the "sheday" preferences,
 * broadcasts settings done, starts the analysis service and finishes. click idles the main looper
 * after each tap so the page swap is done before the next lookup.
 */
package com.zennora.sheday.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.triggertrap.seekarc.SeekArc;
import com.zennora.sheday.R;
import com.zennora.sheday.ShareContext;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.analyse.AnalyseDataIntentService;
import com.zennora.sheday.ui.newrecord.UserHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {

    private static SetupActivity openWizard() {
        return Robolectric.buildActivity(SetupActivity.class).setup().get();
    }

    /** the one page not hidden */
    private static Fragment shown(SetupActivity wizard) {
        // The assertion fails if more than one page is unhidden; if none is, this returns null and
        // find then fails.
        Fragment shown = null;
        for (Fragment page : wizard.getFragmentManager().getFragments()) {
            if (!page.isHidden()) {
                assertEquals(null, shown);
                shown = page;
            }
        }
        return shown;
    }

    private static View find(SetupActivity wizard, int id) {
        return shown(wizard).getView().findViewById(id);
    }

    private static void click(SetupActivity wizard, int id) {
        find(wizard, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesGoForwardWithNextAndBackWithPrevious() {
        SetupActivity wizard = openWizard();
        assertTrue(shown(wizard) instanceof FragmentSetupCycle);
        // Previous is invisible on the first page.
        assertEquals(View.INVISIBLE, find(wizard, R.id.btn_Previous).getVisibility());

        click(wizard, R.id.btn_Next);
        Fragment bleeding = shown(wizard);
        assertTrue(bleeding instanceof FragmentSetupBleeding);
        // The user-visible hint follows the page on screen: true on entering, false after leaving.
        assertTrue(bleeding.getUserVisibleHint());
        click(wizard, R.id.btn_Previous);
        assertTrue(shown(wizard) instanceof FragmentSetupCycle);
        assertFalse(bleeding.getUserVisibleHint());

        // Each page's own "not sure" button moves on like Next, so two taps go from the cycle page
        // through bleeding to religion.
        click(wizard, R.id.setup_next_not_sure);
        click(wizard, R.id.setup_next_not_sure);
        assertTrue(shown(wizard) instanceof FragmentSetupReligious);
        click(wizard, R.id.btn_Next);
        assertTrue(shown(wizard) instanceof FragmentSetupLastDay);
        click(wizard, R.id.btn_Previous);
        assertTrue(shown(wizard) instanceof FragmentSetupReligious);
        assertFalse(wizard.isFinishing());
    }

    @Test
    public void cyclePageStoresTheCycle() {
        SetupActivity wizard = openWizard();
        ((SeekArc) find(wizard, R.id.seekArc)).setProgress(15);
        assertEquals(30, UserHelper.getCycle());
        assertEquals("30 days", ((TextView) find(wizard, R.id.cycleText)).getText().toString());

        ((SeekArc) find(wizard, R.id.seekArc)).setProgress(100);
        click(wizard, R.id.btn_Next);
        assertEquals(60, UserHelper.getCycle());
    }

    @Test
    public void bleedingPageStoresThePeriodLength() {
        SetupActivity wizard = openWizard();
        click(wizard, R.id.btn_Next);
        SeekBar bar = (SeekBar) find(wizard, R.id.setup_bleeding_seekbar);
        // The bar starts at 3, and progress 6 stores 7, so the stored length is the progress plus
        // one.
        assertEquals(3, bar.getProgress());
        bar.setProgress(6);
        assertEquals(7, UserHelper.getBleedingCycle());
        click(wizard, R.id.btn_Next);
        assertEquals(7, UserHelper.getBleedingCycle());
        assertTrue(shown(wizard) instanceof FragmentSetupReligious);
    }

    @Test
    public void religionPageStoresTheChoiceOrItsFirstItem() {
        SetupActivity wizard = openWizard();
        click(wizard, R.id.btn_Next);
        click(wizard, R.id.btn_Next);
        // Reaching the page leaves religion at 3; passing it without a choice stores 1.
        assertEquals(3, UserHelper.getReligious());
        click(wizard, R.id.btn_Next);
        assertEquals(1, UserHelper.getReligious());

        // back on the page, the choice stays when it is passed again
        click(wizard, R.id.btn_Previous);
        ((AbstractWheel) find(wizard, R.id.religion_wheel)).setCurrentItem(2);
        assertEquals(2, UserHelper.getReligious());
        click(wizard, R.id.btn_Previous);
        click(wizard, R.id.btn_Next);
        assertEquals(2, ((AbstractWheel) find(wizard, R.id.religion_wheel)).getCurrentItem());
        click(wizard, R.id.btn_Next);
        assertEquals(2, UserHelper.getReligious());
    }

    @Test
    public void lastDayPageStoresTheDayWithItsWeekday() {
        SetupActivity wizard = openWizard();
        for (int i = 0; i < 3; i++) {
            click(wizard, R.id.btn_Next);
        }
        // All wheels are zero-based: year item 0 is last year, month item 1 is February and day
        // item 27 is the 28th, a day every February has.
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        ((AbstractWheel) find(wizard, R.id.year_wheel)).setCurrentItem(0);
        ((AbstractWheel) find(wizard, R.id.month_wheel)).setCurrentItem(1);
        ((AbstractWheel) find(wizard, R.id.day_wheel)).setCurrentItem(27);

        Calendar day = Calendar.getInstance();
        day.set(lastYear, Calendar.FEBRUARY, 28);
        // DAY_OF_WEEK runs from 1 for Sunday, so subtracting one indexes the weekday array from 0.
        String weekday = wizard.getResources().getStringArray(R.array.weekdays)[day.get(Calendar.DAY_OF_WEEK) - 1];
        assertEquals(weekday, ((TextView) find(wizard, R.id.weekday_text)).getText().toString());

        click(wizard, R.id.btn_Next);
        // The day is stored as year-month-day with a zero-padded month.
        assertEquals(lastYear + "-02-28", UserHelper.getLastDay());
    }

    @Test
    public void lastNextFinishesSetupAndCloses() {
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(SheDayApp.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.shedayapp.setting.done"));
        // Cleared first so that a true value after the last Next shows the wizard set it.
        ShareContext.getInstance().setNeedLoading(false);

        SetupActivity wizard = openWizard();
        for (int i = 0; i < 3; i++) {
            click(wizard, R.id.btn_Next);
        }
        // Three Next taps reach the last page without finishing; the fourth finishes the wizard.
        assertFalse(wizard.isFinishing());
        click(wizard, R.id.btn_Next);

        assertTrue(wizard.isFinishing());
        assertTrue(SheDayApp.getContext().getSharedPreferences("sheday", Context.MODE_PRIVATE).getBoolean("welcome_done", false));
        assertTrue(SheDayApp.getContext().getSharedPreferences("sheday", Context.MODE_PRIVATE).getBoolean("setup_done", false));
        assertTrue(ShareContext.getInstance().isNeedLoading());
        assertEquals(1, received.size());
        Intent analysis = shadowOf(SheDayApp.getInstance()).getNextStartedService();
        assertNotNull(analysis);
        assertEquals(AnalyseDataIntentService.class.getName(), analysis.getComponent().getClassName());
        assertTrue(UserHelper.isInitialized(UserHelper.getCurrentUser()));
    }
}
