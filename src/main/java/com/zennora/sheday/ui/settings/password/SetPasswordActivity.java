/*
 * Sets or changes the four-digit PIN in two steps, shown in the ll_old_pwd and ll_new_pwd
 * sections. When a PIN is already stored, the old-PIN section comes first, and
 * onOldPasswordChanged switches to the new-PIN section once four characters matching the stored
 * PIN are entered. Without a stored PIN, the new-PIN section is shown straight away.
 * onNewPasswordChanged draws one dot per character and enables the confirm button only at exactly
 * four characters; the button saves the new PIN and closes the screen.
 */
package com.zennora.sheday.ui.settings.password;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.ui.main.BaseActivity;

public class SetPasswordActivity extends BaseActivity {

    /**
     * Receives the current PIN for verification; its section is visible only while a PIN is
     * stored.
     */
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private ImageView oldFirstDot;
    private ImageView oldSecondDot;
    private ImageView oldThirdDot;
    private ImageView oldFourthDot;
    private ImageView newFirstDot;
    private ImageView newSecondDot;
    private ImageView newThirdDot;
    private ImageView newFourthDot;
    /**
     * Enabled only while the new-PIN input has a trimmed length of four, as set in
     * onNewPasswordChanged.
     */
    private AppCompatButton confirmButton;

    /**
     * Builds the whole screen in one pass: it looks up the views, picks the starting step,
     * attaches the watchers and the confirm handler, and then resets both dot rows. onCreate calls
     * it once, after setContentView.
     */
    private void initViews() {
        oldPasswordInput = (EditText) findViewById(R.id.ed_pin_input_old);
        newPasswordInput = (EditText) findViewById(R.id.ed_pin_input);

        oldFirstDot = (ImageView) findViewById(R.id.iv_first_dot_old);
        oldSecondDot = (ImageView) findViewById(R.id.iv_second_dot_old);
        oldThirdDot = (ImageView) findViewById(R.id.iv_third_dot_old);
        oldFourthDot = (ImageView) findViewById(R.id.iv_fourth_dot_old);

        newFirstDot = (ImageView) findViewById(R.id.iv_first_dot);
        newSecondDot = (ImageView) findViewById(R.id.iv_second_dot);
        newThirdDot = (ImageView) findViewById(R.id.iv_third_dot);
        newFourthDot = (ImageView) findViewById(R.id.iv_fourth_dot);

        // The starting step follows the stored PIN: a non-empty PIN means this is a change, so the
        // old PIN must be verified before the new one can be typed.
        if (!TextUtils.isEmpty(PrefHelper.getPassword())) {
            findViewById(R.id.ll_old_pwd).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_new_pwd).setVisibility(View.GONE);
            // requestFocus sends typing to the input of the visible step.
            oldPasswordInput.requestFocus();
            oldPasswordInput.performClick();
        } else {
            findViewById(R.id.ll_old_pwd).setVisibility(View.GONE);
            findViewById(R.id.ll_new_pwd).setVisibility(View.VISIBLE);
            newPasswordInput.requestFocus();
            newPasswordInput.performClick();
        }

        oldPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                onOldPasswordChanged(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                onNewPasswordChanged(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        confirmButton = (AppCompatButton) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the trimmed text; the button is enabled only at a trimmed length of four,
                // so the saved value has four characters, for example "1234".
                PrefHelper.setPassword(newPasswordInput.getText().toString().trim());
                // Uses the application instance as the toast context, which stays valid after
                // finish closes this screen.
                Toast.makeText(SheDayApp.getInstance(), R.string.pin_saved, Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        // These calls must come after confirmButton is assigned, because onNewPasswordChanged
        // disables it. They hide all dots and start the screen with confirm disabled.
        onOldPasswordChanged("");
        onNewPasswordChanged("");
    }

    /**
     * Uses the same dot logic as ActivityInputPwd for the old-PIN row, then checks the PIN once
     * four characters are entered.
     */
    private void onOldPasswordChanged(String text) {
        if (TextUtils.isEmpty(text)) {
            oldFirstDot.setVisibility(View.GONE);
            oldSecondDot.setVisibility(View.GONE);
            oldThirdDot.setVisibility(View.GONE);
            oldFourthDot.setVisibility(View.GONE);
        } else {
            int length = text.trim().length();
            // Lengths above four match no case and leave the dots as they were.
            switch (length) {
                case 1:
                    oldFirstDot.setVisibility(View.VISIBLE);
                    oldSecondDot.setVisibility(View.GONE);
                    oldThirdDot.setVisibility(View.GONE);
                    oldFourthDot.setVisibility(View.GONE);
                    break;
                case 2:
                    oldFirstDot.setVisibility(View.VISIBLE);
                    oldSecondDot.setVisibility(View.VISIBLE);
                    oldThirdDot.setVisibility(View.GONE);
                    oldFourthDot.setVisibility(View.GONE);
                    break;
                case 3:
                    oldFirstDot.setVisibility(View.VISIBLE);
                    oldSecondDot.setVisibility(View.VISIBLE);
                    oldThirdDot.setVisibility(View.VISIBLE);
                    oldFourthDot.setVisibility(View.GONE);
                    break;
                case 4:
                    oldFirstDot.setVisibility(View.VISIBLE);
                    oldSecondDot.setVisibility(View.VISIBLE);
                    oldThirdDot.setVisibility(View.VISIBLE);
                    oldFourthDot.setVisibility(View.VISIBLE);
                    break;
            }
            if (length == 4) {
                // The stored PIN is non-empty here, because this section is shown only when a PIN
                // exists. A mismatch only shows a toast and the four characters stay, so the user
                // must delete them to retry.
                if (!PrefHelper.getPassword().equals(text)) {
                    Toast.makeText(SheDayApp.getInstance(), R.string.pin_old_wrong, Toast.LENGTH_SHORT).show();
                } else {
                    // On a match the sections swap and focus moves to the new-PIN input; the old
                    // input keeps its text but is hidden.
                    findViewById(R.id.ll_old_pwd).setVisibility(View.GONE);
                    findViewById(R.id.ll_new_pwd).setVisibility(View.VISIBLE);
                    newPasswordInput.requestFocus();
                    newPasswordInput.performClick();
                }
            }
        }
    }

    /**
     * Updates the new-PIN dots and the confirm button; it is called for each change of the new
     * input and once with an empty string from initViews.
     */
    private void onNewPasswordChanged(String text) {
        if (TextUtils.isEmpty(text)) {
            newFirstDot.setVisibility(View.GONE);
            newSecondDot.setVisibility(View.GONE);
            newThirdDot.setVisibility(View.GONE);
            newFourthDot.setVisibility(View.GONE);
            // An empty field always disables confirm, so an empty PIN cannot be saved through this
            // screen.
            confirmButton.setEnabled(false);
        } else {
            int length = text.trim().length();
            switch (length) {
                case 1:
                    newFirstDot.setVisibility(View.VISIBLE);
                    newSecondDot.setVisibility(View.GONE);
                    newThirdDot.setVisibility(View.GONE);
                    newFourthDot.setVisibility(View.GONE);
                    break;
                case 2:
                    newFirstDot.setVisibility(View.VISIBLE);
                    newSecondDot.setVisibility(View.VISIBLE);
                    newThirdDot.setVisibility(View.GONE);
                    newFourthDot.setVisibility(View.GONE);
                    break;
                case 3:
                    newFirstDot.setVisibility(View.VISIBLE);
                    newSecondDot.setVisibility(View.VISIBLE);
                    newThirdDot.setVisibility(View.VISIBLE);
                    newFourthDot.setVisibility(View.GONE);
                    break;
                case 4:
                    newFirstDot.setVisibility(View.VISIBLE);
                    newSecondDot.setVisibility(View.VISIBLE);
                    newThirdDot.setVisibility(View.VISIBLE);
                    newFourthDot.setVisibility(View.VISIBLE);
                    break;
            }
            // Enabled only at exactly four trimmed characters: "123" and "12345" both disable it,
            // and "12345" also leaves the dots as they were.
            confirmButton.setEnabled(length == 4);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);

        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
        SheDayApp.getInstance().trackScreen(this, SetPasswordActivity.class.getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
