/*
 * Lets the user switch the period reminder on or off and opens the screen where its text is
 * edited. The switch reads and writes the default shared preferences under the key
 * ReminderReceiver checks, and both treat a key never written as on. The custom text is read again
 * at every onStart, so an edit made on the other screen shows on return.
 */
package com.zennora.sheday.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.ui.main.BaseActivity;
import com.zennora.sheday.ui.settings.notification.CustomeTipActivity;

/**
 * The settings of the "your period is coming" reminder: on or off, and its text.
 */
public class ActivityPeriodComesTip extends BaseActivity {

    private TextView customTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_period_comes_tip);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // the same setting as the notification screen's switch
        final String key = getString(R.string.pref_key_remind_period);
        Switch remindSwitch = (Switch) findViewById(R.id.period_remind_switch);
        // The default of true matches the receiver's default, so a switch never touched shows on
        // and the reminder is posted.
        remindSwitch.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key, true));
        // The listener is attached after setChecked, so showing the stored state does not write it
        // back.
        remindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each flip is stored at once with apply, which writes in the background; there is
                // no separate save step.
                PreferenceManager.getDefaultSharedPreferences(ActivityPeriodComesTip.this).edit()
                        .putBoolean(key, isChecked).apply();
            }
        });
        // Kept in a field because onStart refreshes its text.
        customTip = (TextView) findViewById(R.id.custom_tip);
        customTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityPeriodComesTip.this, CustomeTipActivity.class));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read here rather than in onCreate so the text edited in CustomeTipActivity shows when
        // the user comes back; an empty tip shows blank here, while the receiver posts the default
        // text instead.
        customTip.setText(PrefHelper.getCustomTip());
        SheDayApp.getInstance().trackScreen(this, ActivityPeriodComesTip.class.getSimpleName());
    }
}
