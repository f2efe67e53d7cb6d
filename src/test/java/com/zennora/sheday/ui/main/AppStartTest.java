/*
 * Starts the app the way the home screen does and checks the optional PIN gate in front of the
 * main screen. launch resolves the package's launcher intent, asserts that it names the PIN screen
 * and builds that screen from it. The tests then check whether the screen finishes and which
 * activity it starts.
 */
package com.zennora.sheday.ui.main;

import static com.zennora.sheday.ScreenRunner.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.ui.settings.password.ActivityInputPwd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** the launcher, as the home screen starts it */
    private static ActivityInputPwd launch() {
        Intent launch = SheDayApp.getInstance().getPackageManager()
                .getLaunchIntentForPackage(SheDayApp.getInstance().getPackageName());
        assertEquals(ActivityInputPwd.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityInputPwd.class, launch).setup().get();
    }

    @Test
    public void withoutAPinTheAppOpensTheMainScreen() {
        ActivityInputPwd start = launch();
        // With no PIN stored, the PIN screen finishes at once and hands over to the main screen.
        assertTrue(start.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withAPinOnlyTheRightOneOpensTheMainScreen() {
        PrefHelper.setPassword("1234");
        ActivityInputPwd lock = launch();
        assertFalse(lock.isFinishing());
        EditText pin = (EditText) lock.findViewById(R.id.ed_pin_input);
        // Setting the text alone triggers the check, with no button pressed. A wrong PIN only
        // shows a toast and keeps the screen open.
        pin.setText("1111");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        pin.setText("1234");
        assertTrue(lock.isFinishing());
        Intent main = shadowOf(lock).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // The main screen built from the intent the PIN screen sent must stay open after its
        // posted work has run.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        settle();
        assertFalse(screen.isFinishing());
    }
}
