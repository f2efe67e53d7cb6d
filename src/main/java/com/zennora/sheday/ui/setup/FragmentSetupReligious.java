/*
 * Setup page where the user picks a religion on a wheel built from the religions string array,
 * then moves forward or back through setup. The selected item index is saved through UserHelper on
 * every wheel change. If the wheel was never moved, Next saves index 1, the item the wheel opens
 * on, so a value is stored either way.
 */
package com.zennora.sheday.ui.setup;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;

import com.zennora.analytics.WkAnalyticsAgent;
import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.ui.newrecord.UserHelper;
import com.zennora.sheday.ui.setup.adapter.ListWheelAdapter;

import java.util.ArrayList;

public class FragmentSetupReligious extends Fragment {
    private View rootView;
    private OnSetupChangeListener listener;
    /**
     * Set by the wheel listener; tells Next whether a selection has already been saved.
     */
    private boolean changed = false;

    private void setupViews() {
        rootView.findViewById(R.id.btn_Next).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 分析-点击按钮的总次数
                WkAnalyticsAgent.onEvent("setup_next_religious");
                SheDayApp.getInstance().trackEvent("setup_next_religious");
                // 当前用户没有滑动选择，使用默认项
                if (!changed) {
                    // Matches the starting item that setupViews gives the wheel.
                    UserHelper.setReligious(1);
                }
                if (listener != null) {
                    listener.onNext();
                }
            }
        });
        rootView.findViewById(R.id.btn_Previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPrevious();
                }
            }
        });

        // The listener and the starting item below both depend on this lookup, so it must succeed
        // before anything else uses the wheel.
        religionWheel = (AbstractWheel) rootView.findViewById(R.id.religion_wheel);

        String[] religionStrs = getResources().getStringArray(R.array.religions);
        ArrayList<String> religions = new ArrayList<>();
        for (String string : religionStrs) {
            religions.add(string);
        }
        // Built with the wheel_language item layout, from a copy of the religions array in the
        // same order.
        ListWheelAdapter religionAdapter = new ListWheelAdapter(getContext(), religions, R.layout.wheel_language);
        religionAdapter.setTextColor(Color.parseColor("#ffffff"));
        religionWheel.setViewAdapter(religionAdapter);
        // Opens on item 1. This is set before the listener is attached, so it neither sets changed
        // nor saves anything.
        religionWheel.setCurrentItem(1);

        religionWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                changed = true;
                // Stores the item index itself, so the order of the religions array defines the
                // saved values.
                UserHelper.setReligious(newValue);
            }
        });
    }

    /**
     * Assigned in setupViews from the inflated layout; it is null until onCreateView has run.
     */
    private AbstractWheel religionWheel;

    /**
     * The listener may stay null; both button handlers check it before calling.
     */
    public void setListener(OnSetupChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.layout_setup_religious, null);
        setupViews();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
