/*
 * Robolectric test of the boy tip screen: the share button starts a chooser wrapping a plain-text
 * send intent with the app name and store link, and the close button finishes the activity.
 */
package com.zennora.sheday.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zennora.sheday.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoyTipTest {

    @Test
    public void sharesTheStoreLinkAndCloses() {
        BoyTipActivity tip = Robolectric.buildActivity(BoyTipActivity.class).setup().get();
        tip.findViewById(R.id.btn_shareapp).performClick();
        Intent chooser = shadowOf(tip).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent travels inside the chooser as EXTRA_INTENT, so it is unwrapped before
        // its action, type and extras are checked.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("SheDay", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I track my cycle with SheDay. Try it too "
                        + "( https://play.google.com/store/apps/details?id=com.zennora.sheday )",
                share.getStringExtra(Intent.EXTRA_TEXT));

        tip.findViewById(R.id.btn_close).performClick();
        assertTrue(tip.isFinishing());
    }
}
