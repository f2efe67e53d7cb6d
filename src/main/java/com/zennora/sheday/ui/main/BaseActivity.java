package com.zennora.sheday.ui.main;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The app's screens; the toolbar's up arrow closes the screen.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up arrow. It closes the screen rather than opening a
        // parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
