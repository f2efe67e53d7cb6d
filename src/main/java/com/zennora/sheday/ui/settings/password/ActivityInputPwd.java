/*
 * Gates entry to the main screen behind a four-digit PIN stored in PrefHelper. When no PIN is
 * stored, onCreate forwards to MainActivity at once. Otherwise it shows an entry field and four
 * dot images, and a TextWatcher passes every text change to onInputChanged. That method shows one
 * dot per entered character. When four characters are entered, it compares them with the stored
 * PIN and either opens MainActivity or shows a wrong-PIN toast.
 */
package com.zennora.sheday.ui.settings.password;

import android.content.Intent;
import android.os.Bundle;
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
import com.zennora.sheday.ui.main.MainActivity;

public class ActivityInputPwd extends BaseActivity {

    private EditText pinInput;
    private ImageView firstDot;
    private ImageView secondDot;
    private ImageView thirdDot;
    private ImageView fourthDot;

    /**
     * Called for every text change, and once with an empty string from onCreate, so the dots
     * always reflect the current input length.
     */
    private void onInputChanged(String text) {
        if (TextUtils.isEmpty(text)) {
            firstDot.setVisibility(View.GONE);
            secondDot.setVisibility(View.GONE);
            thirdDot.setVisibility(View.GONE);
            fourthDot.setVisibility(View.GONE);
        } else {
            // The dot count uses the trimmed length, so "12 " shows two dots, while the PIN
            // comparison below uses the text as typed.
            int length = text.trim().length();
            // Lengths above four match no case, so the dots keep their last state and no PIN check
            // runs.
            switch (length) {
                case 1:
                    firstDot.setVisibility(View.VISIBLE);
                    secondDot.setVisibility(View.GONE);
                    thirdDot.setVisibility(View.GONE);
                    fourthDot.setVisibility(View.GONE);
                    break;
                case 2:
                    firstDot.setVisibility(View.VISIBLE);
                    secondDot.setVisibility(View.VISIBLE);
                    thirdDot.setVisibility(View.GONE);
                    fourthDot.setVisibility(View.GONE);
                    break;
                case 3:
                    firstDot.setVisibility(View.VISIBLE);
                    secondDot.setVisibility(View.VISIBLE);
                    thirdDot.setVisibility(View.VISIBLE);
                    fourthDot.setVisibility(View.GONE);
                    break;
                case 4:
                    firstDot.setVisibility(View.VISIBLE);
                    secondDot.setVisibility(View.VISIBLE);
                    thirdDot.setVisibility(View.VISIBLE);
                    fourthDot.setVisibility(View.VISIBLE);
                    break;
            }
            // The check runs each time the length becomes four, including after deleting back from
            // five. The text is not cleared on a wrong PIN, so the user retries by editing the
            // field.
            if (length == 4) {
                if (!TextUtils.isEmpty(text) && text.equals(PrefHelper.getPassword())) {
                    Intent intent = new Intent(ActivityInputPwd.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing removes the PIN screen from the back stack, so Back from the main
                    // screen does not return here.
                    finish();
                } else {
                    Toast.makeText(ActivityInputPwd.this, R.string.pin_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app starts here: without a PIN it goes straight on to the main screen.
        if (TextUtils.isEmpty(PrefHelper.getPassword())) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            // Returning skips setContentView and the view lookups, which would otherwise run on an
            // activity that is already finishing.
            return;
        }
        setContentView(R.layout.activity_input_pwd);

        pinInput = (EditText) findViewById(R.id.ed_pin_input);
        firstDot = (ImageView) findViewById(R.id.iv_first_dot);
        secondDot = (ImageView) findViewById(R.id.iv_second_dot);
        thirdDot = (ImageView) findViewById(R.id.iv_third_dot);
        fourthDot = (ImageView) findViewById(R.id.iv_fourth_dot);

        // Hides all four dots before any input, whatever their visibility in the layout.
        onInputChanged("");

        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                onInputChanged(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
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
        SheDayApp.getInstance().trackScreen(this, ActivityInputPwd.class.getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
