package com.zennora.sheday;

import static com.zennora.sheday.ScreenRunner.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zennora.sheday.ui.main.MainActivity;
import com.zennora.sheday.ui.settings.password.ActivityInputPwd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, for a person to look at (not part of the test run): it launches the launcher on
 * a fresh data directory, as the home screen does, follows it to the screen it opens and saves
 * that screen as target/start.png. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = SheDayApp.getInstance().getPackageManager()
                .getLaunchIntentForPackage(SheDayApp.getInstance().getPackageName());
        // The launch intent goes to ActivityInputPwd directly. Any activity it starts is then
        // built as MainActivity.
        Activity screen = Robolectric.buildActivity(ActivityInputPwd.class, launch).setup().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // With no next activity, the password screen itself is drawn.
        if (next != null) {
            screen = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        }
        settle();
        View window = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. The qualifiers give 360x640 dp at xhdpi
        // (2x), so 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // the welcome dialog of a first start is a window of its own over the screen
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View root = dialog.getWindow().getDecorView();
            Canvas canvas = new Canvas(bitmap);
            // Alpha 0x66 is 102 of 255, about 40% black, dimming the screen under the dialog.
            canvas.drawColor(0x66000000);
            // Centres the dialog. A 600 px wide dialog on 720 px is shifted right by (720 − 600) /
            // 2 = 60 px.
            canvas.translate((window.getWidth() - root.getWidth()) / 2f, (window.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
        }
        // The path is relative to the working directory, and the target directory must already
        // exist there, as it does under Maven.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
