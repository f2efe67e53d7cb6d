package com.zennora.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.sheday.R;

/**
 * TEMP placeholder until branch mine lands with the settings row: a row showing its title.
 */
public class PreferenceView extends LinearLayout {

    public PreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceView);
        TextView title = new TextView(context);
        title.setText(a.getText(R.styleable.PreferenceView_prefTitle));
        title.setPadding(32, 24, 32, 24);
        addView(title);
        a.recycle();
    }
}
