/*
 * Bottom dialog for choosing the cycle length in days on an arc slider. The slider's progress runs
 * from 0 to 45 and is shifted by baseDays 15, giving 15 to 60 days. The label is rebuilt on every
 * change, with the number at full size and the text after it at 0.3 size. OK stores the value with
 * UserHelper.setCycle, syncs using today's date and dismisses. The close button dismisses without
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

public class CycleSetupDialog extends BaseBottomShowDialog {
    private SeekArc daySeekArc; // 滚动条

    private ArcProgress progressArc; // 进度条

    private TextView dayLabel;

    private SpannableString dayLabelText;

    /**
     * Offset added to the slider progress to get days: progress 0 is 15 days.
     */
    private int baseDays = 15;

    public CycleSetupDialog(Context context) {
        super(context);
    }

    public CycleSetupDialog(Context context, int theme) {
        super(context, theme);
    }

    private void setupViews() {
        daySeekArc = (SeekArc) findViewById(R.id.dialog_cycle_set_up_seek_arc);
        dayLabel = (TextView) findViewById(R.id.dialog_cycle_set_up_label);

        // Offset is the digit count of the number, so the 0.3 size span shrinks only the unit text
        // after it.
        int offset = ("" + UserHelper.getCycle()).length();
        int day = UserHelper.getCycle();

        dayLabelText = new SpannableString(getContext().getString(R.string.dialog_second_format,
                day));
        dayLabelText.setSpan(new RelativeSizeSpan(0.3f), offset,
                dayLabelText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dayLabel.setText(dayLabelText);

        daySeekArc.setMax(45); // 总的时间范围
        // A stored 28 starts the arc at progress 13. Only 15 to 60 days fit the range set above.
        daySeekArc.setProgress(day - baseDays); // 默认值

        daySeekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onProgressChanged(SeekArc seekArc, int progress,
                                          boolean fromUser) {
                // Same digit-count rule as in setupViews. Every value in 15..60 has two digits, so
                // the offset is 2.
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
                // Converts back to days: progress 15 saves 30.
                UserHelper.setCycle(daySeekArc.getProgress() + baseDays);

                DataSyncProxy.syncDate(new Date(), true, false);

                dismiss();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setupViews, whose findViewById calls look inside it.
        setContentView(R.layout.dialog_cycle_set_up);

        setupViews();
    }
}
