/*
 * Lets the user type a custom tip text and store it through PrefHelper.setCustomTip;
 * NotificationFragment opens this screen from its custom-tip entry. onCreate binds the input and
 * three buttons, and all three go to the single onClick handler. onStart reports the screen for
 * tracking. Save stores the text only when it is non-empty, so an empty save leaves the stored tip
 * unchanged, and both Save and Cancel close the screen.
 */
package com.zennora.sheday.ui.settings.notification;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.ui.main.BaseActivity;

public class CustomeTipActivity extends BaseActivity implements View.OnClickListener {

    private TextView cancelButton;
    private TextView saveButton;
    private ImageView clearButton;
    private EditText tipInput;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; only the three views registered in onCreate reach this handler.
        switch (view.getId()) {
            case R.id.btn_save: {
                String tip = tipInput.getText().toString();
                // An empty field means nothing is written: for example, pressing Clear and then
                // Save keeps the tip that was stored before.
                if (!TextUtils.isEmpty(tip)) {
                    PrefHelper.setCustomTip(tip);
                }
                finish();
                break;
            }
            case R.id.btn_cancel: {
                finish();
                break;
            }
            case R.id.iv_clear: {
                // Clear only empties the field; nothing is saved or closed until Save or Cancel is
                // pressed.
                tipInput.setText("");
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_tip);
        tipInput = (EditText) findViewById(R.id.ed_tip);
        saveButton = (TextView) findViewById(R.id.btn_save);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SheDayApp.getInstance().trackScreen(this, CustomeTipActivity.class.getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
