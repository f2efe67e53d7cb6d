/*
 * Stand-in for android-spinnerwheel's WheelVerticalView, which no registry here serves: the
 * vertical wheel that layouts name (see AbstractWheel).
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

public class WheelVerticalView extends AbstractWheel {

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
