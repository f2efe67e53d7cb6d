/*
 * Setup dialog that gathers cycle length, period length, belief, last period day and tracking
 * purpose, then finishes setup. Each value row is a TextView that opens its own wheel dialog; when
 * that child closes, refreshValues rereads UserHelper so the row shows what the child saved. The
 * radio group writes the tracking status at once. The calculate button writes every value back,
 * sets the setup and welcome flags, broadcasts that settings are done and starts a data sync. All
 * values pass through UserHelper; this dialog holds none of its own.
 */
package com.zennora.sheday.ui.setup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zennora.analytics.WkAnalyticsAgent;
import com.zennora.sheday.R;
import com.zennora.sheday.ShareContext;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.proxy.DataSyncProxy;
import com.zennora.sheday.ui.newrecord.UserHelper;

import java.util.Date;

/**
 * 设置初始信息
 */
public class DialogSetupInfo extends AppCompatDialog implements View.OnClickListener{

    private RadioGroup trackingGroup;
    private TextView cycleLengthView;
    private TextView periodLengthView;
    private TextView beliefView;
    private TextView calculateView;
    private TextView lastDayView;

    public DialogSetupInfo(Context context) {
        super(context);
    }

    public DialogSetupInfo(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Rereads each displayed value from UserHelper; it runs on start and after every child dialog
     * closes. The tracking radio group is not touched here.
     */
    private void refreshValues() {
        cycleLengthView.setText(getContext().getString(R.string.wheel_length_days, UserHelper.getCycle()));
        periodLengthView.setText(getContext().getString(R.string.wheel_length_days, UserHelper.getBleedingCycle()));

        final String[] beliefs = getContext().getResources().getStringArray(R.array.belief);
        // The stored religious value indexes the same belief array the belief dialog lists, so the
        // two must keep the same order.
        beliefView.setText(beliefs[UserHelper.getReligious()]);

        // Shows the stored string as it is; the last-day dialog writes it as year-month-day with
        // two-digit month and day.
        lastDayView.setText(UserHelper.getLastDay());
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.btn_confirm_result:
            WkAnalyticsAgent.onEvent("setup_calculate");
            SheDayApp.getInstance().trackEvent("setup_calculate");
            
            // Every value is written back through its own setter so that the values shown become
            // stored values before setup is marked done.
            UserHelper.setCycle(UserHelper.getCycle());
            UserHelper.setBleedingCycle(UserHelper.getBleedingCycle());
            UserHelper.setStatus(UserHelper.getStatus());
            UserHelper.setReligious(UserHelper.getReligious());
            UserHelper.setLastDay(UserHelper.getLastDay());
            // Setup and welcome flags are set before the broadcast is sent, so anything reacting
            // to it reads them as done.
            PrefHelper.setSetupDone(true);
            ShareContext.getInstance().setNeedLoading(true);

            PrefHelper.setWelcomeDone(true);
            //通知设置完成
            LocalBroadcastManager.getInstance(SheDayApp.getInstance()).sendBroadcast(
                    new Intent("com.shedayapp.setting.done"));

            // Runs after all values are stored, so the sync starts from the confirmed setup.
            DataSyncProxy.syncDate(new Date(),true,false);

            // Dismissing fires the listener DialogWelcome attached, which clears the
            // init-dialog-showing flag.
            dismiss();
            break;
        case R.id.cycle_length:
            WkAnalyticsAgent.onEvent("setup_cycle_length");
            SheDayApp.getInstance().trackEvent("setup_cycle_length");
            
            // Each child dialog uses this dialog's context and DialogTheme. Its dismiss listener
            // is set before show, so the rows refresh after every close, whether by confirm or by
            // back.
            DialogSetupCycle cycleDialog = new DialogSetupCycle(getContext(),R.style.DialogTheme);
            cycleDialog.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    refreshValues();
                }
            });
            cycleDialog.show();
            break;
        case R.id.last_day:
            WkAnalyticsAgent.onEvent("setup_last_day");
            SheDayApp.getInstance().trackEvent("setup_last_day");
            
            DialogSetupLastDay lastDayDialog = new DialogSetupLastDay(getContext(), R.style.DialogTheme);
            lastDayDialog.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    refreshValues();
                }
            });
            lastDayDialog.show();
            break;
        case R.id.period_length:
            WkAnalyticsAgent.onEvent("setup_period_length");
            SheDayApp.getInstance().trackEvent("setup_period_length");
            
            DialogSetupPeriod periodDialog = new DialogSetupPeriod(getContext(), R.style.DialogTheme);
            periodDialog.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    refreshValues();
                }
            });
            periodDialog.show();
            break;
        case R.id.belief:
            WkAnalyticsAgent.onEvent("setup_religious");
            SheDayApp.getInstance().trackEvent("setup_religious");
            
            DialogSetupBelief beliefDialog = new DialogSetupBelief(getContext(), R.style.DialogTheme);
            beliefDialog.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    refreshValues();
                }
            });
            beliefDialog.show();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_setup);

        trackingGroup = (RadioGroup) findViewById(R.id.tracking_purpose);
        trackingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                // Status codes written here: period tracking 1, birth control 2, wanting a baby 4;
                // any other id is ignored. The status is saved immediately, not on calculate.
                switch (arg1) {
                case R.id.period_tracking:
                    WkAnalyticsAgent.onEvent("setup_period_tracking");
                    SheDayApp.getInstance().trackEvent("setup_period_tracking");

                    UserHelper.setStatus(1);
                    break;
                case R.id.want_baby:
                    WkAnalyticsAgent.onEvent("setup_want_a_baby");
                    SheDayApp.getInstance().trackEvent("setup_want_a_baby");

                    UserHelper.setStatus(4);
                    break;
                case R.id.birth_control:
                    WkAnalyticsAgent.onEvent("setup_birth_control");
                    SheDayApp.getInstance().trackEvent("setup_birth_control");
                    
                    UserHelper.setStatus(2);
                    break;
                }
            }
        });

        // The value rows double as buttons: this dialog is their click listener and dispatches on
        // view id in onClick.
        cycleLengthView = (TextView) findViewById(R.id.cycle_length);
        cycleLengthView.setOnClickListener(this);

        calculateView = (TextView) findViewById(R.id.btn_confirm_result);
        calculateView.setOnClickListener(this);

        periodLengthView = (TextView) findViewById(R.id.period_length);
        periodLengthView.setOnClickListener(this);

        beliefView = (TextView) findViewById(R.id.belief);
        beliefView.setOnClickListener(this);

        lastDayView = (TextView) findViewById(R.id.last_day);
        lastDayView.setOnClickListener(this);
    }

    /**
     * Refreshing in onStart rather than onCreate shows the stored values whenever the dialog comes
     * back into view.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //显示当前值
        refreshValues();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
