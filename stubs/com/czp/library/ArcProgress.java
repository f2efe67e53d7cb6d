/*
 * Stand-in for caizepeng's ArcProgress, which no registry here serves: the app only finds it in
 * its layouts, so a plain view takes its place.
 */
package com.czp.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgress extends View {

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
