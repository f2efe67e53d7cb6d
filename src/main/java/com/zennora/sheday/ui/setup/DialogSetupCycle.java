/*
 * Dialog for the cycle length: a wheel of day labels from 15 to 60 inclusive. It opens at the
 * stored cycle and saves through UserHelper.setCycle when confirm is pressed. Wheel positions are
 * offsets from minValue, so every read and write converts between index and days.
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
 * 设置-Cycle Length
 */
public class DialogSetupCycle extends AppCompatDialog implements View.OnClickListener{

    private AbstractWheel wheel;
    /**
     * Smallest offered length and the offset between wheel index and days: index 0 is 15 days,
     * index 45 is 60.
     */
    private final int minValue = 15;

    private ListWheelAdapter adapter;
    public DialogSetupCycle(Context context) {
        super(context);
    }
    public DialogSetupCycle(Context context, int themeResId) {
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
            // Converts the index back to days, e.g. index 13 stores 28. Unlike the belief dialog,
            // confirm always writes, even if the wheel was not moved.
            UserHelper.setCycle(wheel.getCurrentItem() + minValue);
            dismiss();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_wheel);

        wheel = (AbstractWheel) findViewById(R.id.wheel_cycle_length);

        ArrayList<String> valueList = new ArrayList<>();
        int maxV = 60;
        // The inclusive upper bound yields 46 labels, each formatted with the wheel_length_days
        // string.
        for (int  i = minValue; i <= maxV; i++) {
            valueList.add(getContext().getString(R.string.wheel_length_days, i));
        }
        adapter = new ListWheelAdapter(getContext(),valueList);
        adapter.setTextColor(Color.parseColor("#adaeb0"));
        wheel.setViewAdapter(adapter);
        // A stored cycle of 28 opens at index 13.
        wheel.setCurrentItem(UserHelper.getCycle() - minValue);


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
