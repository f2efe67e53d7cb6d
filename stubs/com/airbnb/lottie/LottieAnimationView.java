/*
 * Stand-in for Lottie's LottieAnimationView, which needs the support library and is not served
 * here: a plain view in its place that keeps its loop and play state; no animation is rendered.
 */
package com.airbnb.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {

    private boolean looping;
    private boolean animating;

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loop(boolean loop) {
        looping = loop;
    }

    public void playAnimation() {
        animating = true;
    }

    public void cancelAnimation() {
        animating = false;
    }
}
