package com.zennora.sheday.ui.setup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import com.zennora.sheday.R;
import com.zennora.sheday.ShareContext;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.proxy.DataSyncProxy;
import com.zennora.sheday.ui.main.BaseActivity;
import com.zennora.sheday.ui.newrecord.UserHelper;

import java.util.Date;

/**
 * The setup wizard: cycle length, period length, religion and last period day, one page at a
 * time in the order the setup dialog lists them. Every page stays added so a page shown again
 * keeps its choice; the last page's Next finishes setup as the setup dialog's confirm does.
 */
public class SetupActivity extends BaseActivity implements OnSetupChangeListener {

    private Fragment[] pages;
    /**
     * This starts at 0, so the cycle page shows first.
     */
    private int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        FragmentSetupCycle cycle = new FragmentSetupCycle();
        cycle.setListener(this);
        FragmentSetupBleeding bleeding = new FragmentSetupBleeding();
        bleeding.setListener(this);
        FragmentSetupReligious religious = new FragmentSetupReligious();
        religious.setListener(this);
        FragmentSetupLastDay lastDay = new FragmentSetupLastDay();
        lastDay.setListener(this);
        // The order of this array is the page order.
        pages = new Fragment[]{cycle, bleeding, religious, lastDay};

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            transaction.add(R.id.setup_pages, pages[i]);
            // All pages are added at once and only the current one is shown. Hiding instead of
            // replacing keeps each page's view and its choice.
            if (i != current) {
                transaction.hide(pages[i]);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows the page and, as a pager would, tells the pages which one the user sees.
     */
    private void showPage(int page) {
        // The commit is queued, not applied here; the hints and current change right away.
        getSupportFragmentManager().beginTransaction().hide(pages[current]).show(pages[page])
                .commitAllowingStateLoss();
        // The old page loses the hint before the new one gets it, so only one page is ever marked
        // visible.
        pages[current].setUserVisibleHint(false);
        pages[page].setUserVisibleHint(true);
        // This is updated last, because the lines above need the old page.
        current = page;
    }

    @Override
    public void onNext() {
        // Next on the last page ends setup.
        if (current < pages.length - 1) {
            showPage(current + 1);
        } else {
            finishSetup();
        }
    }

    @Override
    public void onPrevious() {
        // Previous on the first page does nothing.
        if (current > 0) {
            showPage(current - 1);
        }
    }

    private void finishSetup() {
        // As the setup dialog's confirm: the values shown become stored ones before setup is done.
        if (!UserHelper.isInitialized(UserHelper.getCurrentUser())) {
            UserHelper.setCycle(UserHelper.getCycle());
            UserHelper.setBleedingCycle(UserHelper.getBleedingCycle());
            UserHelper.setStatus(UserHelper.getStatus());
            UserHelper.setReligious(UserHelper.getReligious());
            UserHelper.setLastDay(UserHelper.getLastDay());
        }
        // The flags are set before the broadcast, so a receiver that reads them sees setup as
        // done.
        PrefHelper.setWelcomeDone(true);
        ShareContext.getInstance().setNeedLoading(true);
        PrefHelper.setSetupDone(true);
        // This action string must match the receivers' filter.
        LocalBroadcastManager.getInstance(SheDayApp.getInstance()).sendBroadcast(
                new Intent("com.shedayapp.setting.done"));
        DataSyncProxy.syncDate(new Date(), true, false);
        finish();
    }
}
