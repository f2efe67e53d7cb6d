/*
 * Setup page for the cycle length, chosen on an arc slider that covers 15 to 60 days. The slider
 * holds the length minus minCycle as its progress. Each move redraws the large day count with its
 * trailing unit text shrunk, and saves the new length through UserHelper. Next and the not-sure
 * button both save the current length again, log their own analytics event and move forward;
 * Previous only moves back.
 */
package com.zennora.sheday.ui.setup;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.czp.library.ArcProgress;
import com.triggertrap.seekarc.SeekArc;
import com.zennora.analytics.WkAnalyticsAgent;
import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.ui.newrecord.UserHelper;

/**
 * 经期周期
 */
public class FragmentSetupCycle extends Fragment {
    private View rootView;
    private OnSetupChangeListener listener;
    private SeekArc seekArc;
    private TextView cycleText;
    private SpannableString sp;
    private ArcProgress arcProgress;
    /**
     * Lowest selectable cycle length. Slider progress is added to it, so progress 0 to 45 gives 15
     * to 60 days.
     */
    private int minCycle = 15;

    private void setupViews() {
        seekArc = (SeekArc) rootView.findViewById(R.id.seekArc);
        cycleText = (TextView) rootView.findViewById(R.id.cycleText);

        int cycle = UserHelper.getCycle();
        // Number of digits in the length. The span starts at this index, so this relies on the
        // formatted text beginning with the number. For 28 the span covers everything from index 2
        // on.
        int start = (cycle + "").length();

        String text = getString(R.string.setup_bleeding_text_days, UserHelper.getCycle());
        sp = new SpannableString(text);
        // Shrinks the unit text after the number to 30% of the view's text size.
        sp.setSpan(new RelativeSizeSpan(0.3f), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        cycleText.setText(sp);

        seekArc.setMax(45);
        // A stored length of 28 gives progress 13. This runs before the listener is attached, so
        // the initial position saves nothing.
        seekArc.setProgress(cycle - minCycle);
        seekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
            }

            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                // Rebuilds the same layout as the initial text, for the new length, on every move.
                int start = (minCycle + progress + "").length();
                String text = getString(R.string.setup_bleeding_text_days, minCycle + progress);
                sp = new SpannableString(text);
                sp.setSpan(new RelativeSizeSpan(0.3f), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                cycleText.setText(sp);
                // Saves on every change whether or not fromUser is set, including while the user
                // is still dragging.
                UserHelper.setCycle(minCycle + progress);
            }
        });

        rootView.findViewById(R.id.btn_Next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分析-点击按钮的总次数
                WkAnalyticsAgent.onEvent("setup_next_cycle");
                SheDayApp.getInstance().trackEvent("setup_next_cycle");
                // Reads the slider instead of relying on the change listener, so the length is
                // stored even if the arc was never moved.
                UserHelper.setCycle(seekArc.getProgress() + minCycle);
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
        rootView.findViewById(R.id.setup_next_not_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also saves the current slider value, so this button behaves like Next apart from
                // the analytics event.
                UserHelper.setCycle(seekArc.getProgress() + minCycle);
                // 分析-点击按钮的总次数
                WkAnalyticsAgent.onEvent("setup_notsure_cycle");
                SheDayApp.getInstance().trackEvent("setup_notsure_cycle");
                if (listener != null) {
                    listener.onNext();
                }
            }
        });
        arcProgress = (ArcProgress) rootView.findViewById(R.id.arc_progress);
    }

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
        rootView = layoutInflater.inflate(R.layout.layout_setup_cycle, null);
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
