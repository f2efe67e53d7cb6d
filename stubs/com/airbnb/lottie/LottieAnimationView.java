/*
 * Stand-in for Lottie's LottieAnimationView, which needs the support library and is not served
 * here: a plain view in its place; no animation is rendered.
 */
package com.airbnb.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
