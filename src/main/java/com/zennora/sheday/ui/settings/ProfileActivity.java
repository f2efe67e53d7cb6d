/*
 * Hosts the profile screen: the toolbar becomes the action bar with an up arrow, a ProfileFragment
 * fills fragment_container, and the screen is reported to the app's tracking on each start.
 */
package com.zennora.sheday.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.ui.main.BaseActivity;

/**
 * Hosts ProfileFragment under a toolbar with an up arrow.
 */
public class ProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // When the activity is recreated, the fragment manager restores the earlier fragment and
        // this replace swaps in a new instance.
        fragmentTransaction.replace(R.id.fragment_container, Fragment.instantiate(this, ProfileFragment.class.getName()));
        // commitAllowingStateLoss does not throw if the state was already saved, but then the
        // transaction may not survive a restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SheDayApp.getInstance().trackScreen(this, ProfileActivity.class.getSimpleName());
    }
}
