/*
 * Manages the stored PIN through three buttons: Set and Change both open SetPasswordActivity, and
 * Reset clears the PIN in place. refreshButtons reads the stored PIN, shows either Set or Reset,
 * and enables Change only when a PIN exists. It runs in onStart, so the buttons are correct after
 * returning from SetPasswordActivity.
 */
package com.zennora.sheday.ui.settings.password;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.ui.main.BaseActivity;

public class PasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView setPasswordButton;
    private TextView resetPasswordButton;
    private TextView changePasswordButton;

    /**
     * Must run before refreshButtons, which uses these fields; onCreate calls it before the first
     * onStart.
     */
    private void initViews() {
        setPasswordButton = (TextView) findViewById(R.id.button_set_pwd);
        setPasswordButton.setOnClickListener(this);
        resetPasswordButton = (TextView) findViewById(R.id.button_reset_pwd);
        resetPasswordButton.setOnClickListener(this);
        changePasswordButton = (TextView) findViewById(R.id.button_change_pwd);
        changePasswordButton.setOnClickListener(this);
    }

    /**
     * An empty stored PIN counts as no PIN, which is the same test ActivityInputPwd uses to skip
     * the PIN screen.
     */
    private void refreshButtons() {

        String password = PrefHelper.getPassword();

        if (TextUtils.isEmpty(password)) {
            setPasswordButton.setVisibility(View.VISIBLE);
            resetPasswordButton.setVisibility(View.GONE);
        } else {
            setPasswordButton.setVisibility(View.GONE);
            resetPasswordButton.setVisibility(View.VISIBLE);
        }

        changePasswordButton.setEnabled(!TextUtils.isEmpty(password));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_set_pwd: {
                Intent intent = new Intent(PasswordActivity.this, SetPasswordActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.button_reset_pwd: {
                // Storing an empty string is how the PIN is removed; refreshing right away updates
                // the buttons without waiting for the next onStart.
                PrefHelper.setPassword("");
                refreshButtons();
                break;
            }
            case R.id.button_change_pwd: {
                // Change opens the same screen as Set, and SetPasswordActivity itself asks for the
                // old PIN first when one is stored.
                Intent intent = new Intent(PasswordActivity.this, SetPasswordActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshButtons();
        SheDayApp.getInstance().trackScreen(this, PasswordActivity.class.getSimpleName());
    }
}
