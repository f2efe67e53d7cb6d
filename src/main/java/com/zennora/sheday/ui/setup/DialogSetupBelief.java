/*
 * Dialog with a single wheel listing the entries of the belief string array. The wheel opens at
 * the stored religious index, and confirm writes the chosen index back through UserHelper before
 * dismissing. The wheel index is stored unchanged, so the order of the array defines the stored
 * values. A change listener marks the selection as changed, so confirming without touching the
 * wheel leaves the stored value alone.
 */
package com.zennora.sheday.ui.setup;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;

import com.zennora.sheday.R;
import com.zennora.sheday.ui.newrecord.UserHelper;
import com.zennora.sheday.ui.setup.adapter.ListWheelAdapter;

import java.util.ArrayList;

/**
 * 设置-Belief与Religious
 */
public class DialogSetupBelief extends AppCompatDialog implements View.OnClickListener{

    private AbstractWheel wheel;
    private final int baseValue = 2;

    /**
     * Set only by the wheel's change listener. It stays false when the user confirms without
     * scrolling, and then nothing is written.
     */
    private boolean changed = false;

    public DialogSetupBelief(Context context) {
        super(context);
    }

    public DialogSetupBelief(Context context, int themeResId) {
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
            if (changed) {
                // Stores the wheel position directly, e.g. the third entry of the array saves 2.
                UserHelper.setReligious(wheel.getCurrentItem());
            }
            dismiss();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_wheel_belief);

        wheel = (AbstractWheel) findViewById(R.id.wheel_belief);
        String[] valueArray = getContext().getResources().getStringArray(R.array.belief);
        ArrayList<String> valueList = new ArrayList<>();
        for (String v : valueArray) {
            valueList.add(v);
        }

        // Passes the wheel_text_view item layout, unlike the cycle and period wheels, which use
        // the two-argument constructor.
        ListWheelAdapter adapter =
                new ListWheelAdapter(getContext(), valueList,R.layout.wheel_text_view);
        adapter.setTextColor(Color.parseColor("#adaeb0"));
        wheel.setViewAdapter(adapter);
        // Set before the listener is attached, so restoring the stored index does not mark the
        // selection as changed.
        wheel.setCurrentItem(UserHelper.getReligious());
        wheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                changed = true;
            }
        });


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
