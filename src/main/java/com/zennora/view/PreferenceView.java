/*
 * Inflates a settings row into this LinearLayout and fills it from XML attributes: the title
 * always, and the icon only when the layout gives one. After construction, callers change only two
 * things, the summary text and the red dot, and each call also sets that view's visibility.
 */
package com.zennora.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.sheday.R;

/**
 * A settings row: an icon when the layout sets one, the title with a summary below it, and a red
 * dot at the end, hidden until asked for.
 */
public class PreferenceView extends LinearLayout {

    private final TextView summary;
    private final View redDot;

    public PreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this view makes the inflated row its children, so the findViewById calls
        // below search it.
        LayoutInflater.from(context).inflate(R.layout.view_preference, this, true);
        summary = (TextView) findViewById(R.id.summary);
        redDot = findViewById(R.id.red_dot);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceView);
        ((TextView) findViewById(R.id.title)).setText(a.getText(R.styleable.PreferenceView_prefTitle));
        // With no prefIcon attribute the icon view keeps the visibility the layout gives it.
        Drawable icon = a.getDrawable(R.styleable.PreferenceView_prefIcon);
        if (icon != null) {
            ImageView iconView = (ImageView) findViewById(R.id.icon);
            iconView.setImageDrawable(icon);
            iconView.setVisibility(VISIBLE);
        }
        a.recycle();
    }

    /**
     * Setting any summary also shows it; a row never given one keeps the layout's own visibility
     * for its summary.
     */
    public void setSummary(CharSequence text) {
        summary.setText(text);
        summary.setVisibility(VISIBLE);
    }

    public void setRedDotVisible(boolean visible) {
        redDot.setVisibility(visible ? VISIBLE : GONE);
    }
}
