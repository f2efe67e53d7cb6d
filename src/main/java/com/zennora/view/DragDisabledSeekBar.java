package com.zennora.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar that shows a progress the code sets; touches do not move it.
 */
public class DragDisabledSeekBar extends SeekBar {

    public DragDisabledSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning false leaves every touch unhandled, so dragging never changes the progress.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
