/*
 * Hosts the notification settings: it sets the toolbar as the action bar with an up arrow, places
 * a NotificationFragment into the fragment container, and reports the screen for tracking in
 * onStart.
 */
package com.zennora.sheday.ui.settings.notification;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.ui.main.BaseActivity;

public class NotificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        Fragment notificationFragment = Fragment.instantiate(this, NotificationFragment.class.getName());
        // replace runs on every onCreate, including recreation, so any fragment restored into the
        // container is swapped for a new one; commitAllowingStateLoss commits even if the state
        // has already been saved.
        fragmentTransaction.replace(R.id.fragment_container, notificationFragment);
        fragmentTransaction.commitAllowingStateLoss();


    }

    @Override
    protected void onStart() {
        super.onStart();
        SheDayApp.getInstance().trackScreen(this, NotificationActivity.class.getSimpleName());
    }
}
