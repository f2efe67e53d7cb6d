/*
 * Stand-in for davidea's FlipView, whose served build (1.2.0) is Java 21 bytecode and does not
 * load here: a ViewFlipper that shows the other of its two children on a click and tells its
 * listener.
 */
package eu.davidea.flipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

public class FlipView extends ViewFlipper {

    private OnFlippingListener onFlippingListener;

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext();
                if (onFlippingListener != null) {
                    onFlippingListener.onFlipped(FlipView.this, getDisplayedChild() == 1);
                }
            }
        });
    }

    public void setOnFlippingListener(OnFlippingListener onFlippingListener) {
        this.onFlippingListener = onFlippingListener;
    }

    public interface OnFlippingListener {

        void onFlipped(FlipView flipView, boolean checked);
    }
}
