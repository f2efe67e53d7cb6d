/*
 * A dialog with two buttons: "rate now" opens the store page for the running package and then
 * closes, and "rate later" only closes.
 */
package com.zennora.sheday.rateus;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.zennora.sheday.R;

/**
 * Asks the user to rate the app in the store.
 */
public class RateUsDialog extends Dialog {

    public RateUsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate_us);
        findViewById(R.id.rate_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market: scheme asks the installed store app for the listing, keyed by this
                // app's own package name from the dialog's context.
                Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName()));
                // NEW_TASK is needed because the dialog's context is not necessarily an activity,
                // and starting an activity from a non-activity context requires this flag.
                store.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(store);
                dismiss();
            }
        });
        findViewById(R.id.rate_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
