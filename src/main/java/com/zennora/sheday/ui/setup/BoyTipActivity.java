/*
 * Screen with a toolbar, a close button that finishes the activity, and a share button that opens
 * the system chooser with a plain-text message. Each time the screen becomes visible, it reports a
 * screen view through the application singleton.
 */
package com.zennora.sheday.ui.setup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;

public class BoyTipActivity extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boytip);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        findViewById(R.id.btn_shareapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.app_name));
                // The shared text is the app_share_text string followed, in parentheses, by a
                // store listing address built from this app's package name.
                sharingIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.app_share_text) + "( https://play.google.com/store/apps/details?id=" + getPackageName() + " )");
                // The chooser shows a picker on every share instead of reusing a remembered
                // default app, and uses the app name as its title.
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.app_name)));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so each visit is tracked, not only each
        // creation.
        SheDayApp.getInstance().trackScreen(this,BoyTipActivity.class.getSimpleName());
    }
}
