/*
 * Dialog for the period (bleeding) length: a wheel of day labels from 2 to 11 inclusive. It opens
 * at the stored bleeding cycle and is written back through UserHelper.setBleedingCycle on confirm.
 * It follows the cycle dialog's pattern with its own layout and range: wheel index plus minValue
 * gives days.
 */
package com.zennora.sheday.ui.setup;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;

import antistatic.spinnerwheel.AbstractWheel;

import com.zennora.sheday.R;
import com.zennora.sheday.ui.newrecord.UserHelper;
import com.zennora.sheday.ui.setup.adapter.ListWheelAdapter;

import java.util.ArrayList;

/**
 * 设置-Period Length
 */
public class DialogSetupPeriod extends AppCompatDialog implements View.OnClickListener{

    private AbstractWheel wheel;
    /**
     * Offset between wheel index and days: index 0 is 2 days, index 9 is 11.
     */
    private final int minValue = 2;

    private ListWheelAdapter adapter;
    public DialogSetupPeriod(Context context) {
        super(context);
    }
    public DialogSetupPeriod(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void create() {
        super.create();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.btn_confirm:
            // Confirm always writes, whether or not the wheel moved; index 3 stores 5 days.
            UserHelper.setBleedingCycle(wheel.getCurrentItem() + minValue);
            dismiss();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_wheel_period);

        // The period layout reuses the wheel_cycle_length id for its wheel.
        wheel = (AbstractWheel) findViewById(R.id.wheel_cycle_length);

        ArrayList<String> valueList = new ArrayList<>();
        // The inclusive upper bound gives 10 entries.
        int maxV = 11;
        for (int  i = minValue; i <= maxV; i++) {
            valueList.add(getContext().getString(R.string.wheel_length_days, i));
        }
        adapter = new ListWheelAdapter(getContext(),valueList);
        adapter.setTextColor(Color.parseColor("#adaeb0"));
        wheel.setViewAdapter(adapter);
        // A stored length of 5 opens at index 3.
        wheel.setCurrentItem(UserHelper.getBleedingCycle() - minValue);

        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}
