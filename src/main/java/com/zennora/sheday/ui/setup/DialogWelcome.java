/*
 * First-run choice between a new user and a returning one. New users get DialogSetupInfo, made
 * non-cancelable so back presses and outside touches do not close it; returning users go to
 * ThirdLoginActivity. Both paths dismiss this dialog and keep ShareContext's init-dialog-showing
 * flag in step with whether the setup dialog is on screen.
 */
package com.zennora.sheday.ui.setup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;

import com.zennora.analytics.WkAnalyticsAgent;
import com.zennora.sheday.R;
import com.zennora.sheday.ShareContext;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.ui.settings.ThirdLoginActivity;

/**
 * 欢迎界面
 */
public class DialogWelcome extends AppCompatDialog implements View.OnClickListener{

    public DialogWelcome(Context context) {
        super(context);
    }

    public DialogWelcome(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.new_user:
            WkAnalyticsAgent.onEvent("setup_new");
            SheDayApp.getInstance().trackEvent("setup_new");
            
            // The setup dialog is created from this dialog's context, so it stays usable after
            // this welcome dialog is dismissed below.
            DialogSetupInfo setupDialog = new DialogSetupInfo(getContext(), R.style.DialogTheme);
            setupDialog.setCanceledOnTouchOutside(false);
            setupDialog.setCancelable(false);
            setupDialog.show();
            // Attached after show, the listener still catches the later dismiss, which happens
            // when setup is calculated. It clears the flag raised just below.
            setupDialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    ShareContext.getInstance().setInitDialogShowing(false);
                }
            });
            // The flag is raised only once the setup dialog is on screen, and this welcome dialog
            // is dismissed last.
            ShareContext.getInstance().setInitDialogShowing(true);
            dismiss();
            break;
        case R.id.used_user:
            WkAnalyticsAgent.onEvent("setup_old");
            SheDayApp.getInstance().trackEvent("setup_old");
            
            Intent intent = new Intent(getContext(), ThirdLoginActivity.class);
            // Started from the dialog's context. The flag is cleared right away because no setup
            // dialog stays open on this path.
            getContext().startActivity(intent);
            dismiss();
            ShareContext.getInstance().setInitDialogShowing(false);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_welcome);

        findViewById(R.id.new_user).setOnClickListener(this);
        findViewById(R.id.used_user).setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
