/*
 * Stand-in for techery's progresshint SeekBar, which no registry here serves: the framework
 * SeekBar with a hint delegate that draws the progress hint above it; the listener it is given
 * hears the bar through the delegate.
 */
package io.techery.progresshint.addition.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import io.techery.progresshint.ProgressHintDelegate;

public class SeekBar extends android.widget.SeekBar {

    private final ProgressHintDelegate hintDelegate;

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        hintDelegate = new ProgressHintDelegate(this);
        super.setOnSeekBarChangeListener(hintDelegate);
    }

    public ProgressHintDelegate getHintDelegate() {
        return hintDelegate;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        hintDelegate.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        hintDelegate.drawHint(canvas);
    }
}
