/*
 * Stand-in for the android-spinnerwheel library's WheelVerticalView, which no registry here
 * serves: the vertical wheel that layouts name.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

public class WheelVerticalView extends AbstractWheel {

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
