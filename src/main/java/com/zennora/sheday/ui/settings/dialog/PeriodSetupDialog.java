/*
 * Bottom dialog for choosing the period length in days on an arc slider. It works like the cycle
 * dialog, with baseDays 3 and maximum 7, giving 3 to 10 days. Each slider move redraws the label
 * with the number at full size and the rest at 0.3 size. OK saves through
 * UserHelper.setBleedingCycle, syncs using today's date and dismisses; close dismisses without
 * saving.
 */
package com.zennora.sheday.ui.settings.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.czp.library.ArcProgress;
import com.triggertrap.seekarc.SeekArc;
import com.zennora.sheday.R;
import com.zennora.sheday.proxy.DataSyncProxy;
import com.zennora.sheday.ui.newrecord.UserHelper;

import java.util.Date;

public class PeriodSetupDialog extends BaseBottomShowDialog {
    private SeekArc daySeekArc; // 滚动条

    private ArcProgress progressArc; // 进度条

    private TextView dayLabel;

    private SpannableString dayLabelText;

    /**
     * Progress 0 corresponds to 3 days.
     */
    private int baseDays = 3;

    public PeriodSetupDialog(Context context) {
        super(context);
    }

    public PeriodSetupDialog(Context context, int theme) {
        super(context, theme);
    }

    private void setupViews() {
        daySeekArc = (SeekArc) findViewById(R.id.dialog_cycle_set_up_seek_arc);
        dayLabel = (TextView) findViewById(R.id.dialog_cycle_set_up_label);

        // The offset is the digit count of the stored value: 5 days gives 1, 10 days gives 2. The
        // small-text span starts right after the number, which relies on the format string putting
        // the number first.
        int offset = ("" + UserHelper.getBleedingCycle()).length();

        dayLabelText = new SpannableString(getContext().getString(R.string.dialog_second_format,
                UserHelper.getBleedingCycle()));
        dayLabelText.setSpan(new RelativeSizeSpan(0.3f), offset,
                dayLabelText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dayLabel.setText(dayLabelText);

        daySeekArc.setMax(7); // 总的时间范围
        // A stored 5 starts the arc at progress 2. Only values from 3 to 10 fit the range.
        daySeekArc.setProgress(UserHelper.getBleedingCycle() - baseDays); // 默认值

        daySeekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onProgressChanged(SeekArc seekArc, int progress,
                                          boolean fromUser) {
                // Unlike the cycle dialog, the digit count changes within this range: progress 6
                // is 9 days with offset 1, and progress 7 is 10 days with offset 2.
                int offset = ("" + (baseDays + progress)).length();

                dayLabelText = new SpannableString(getContext().getString(
                        R.string.dialog_second_format, baseDays + progress));
                dayLabelText.setSpan(new RelativeSizeSpan(0.3f), offset,
                        dayLabelText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                dayLabel.setText(dayLabelText);
            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {

            }
        });

        progressArc = (ArcProgress) findViewById(R.id.dialog_cycle_set_up_progress);

        findViewById(R.id.dialog_cycle_set_up_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.dialog_cycle_set_up_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress 2 saves 5 days.
                UserHelper.setBleedingCycle(daySeekArc.getProgress() + baseDays);
                DataSyncProxy.syncDate(new Date(), true, false);
                dismiss();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This layout must define the same view ids the cycle dialog uses, because setupViews
        // looks them up by those ids.
        setContentView(R.layout.dialog_period_set_up);

        setupViews();
    }
}
