/*
 * A LinearLayout card that inflates view_base_card into itself and shows a title, subtitle, icon,
 * value, description and an optional arrow. The arrow's visibility is fixed at construction from
 * the showArrow XML attribute, while the content is filled later by bindData from a CardViewData.
 */
package com.zennora.sheday.ui.statistics.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.sheday.R;

public class BaseCardView extends LinearLayout {

    private TextView titleView;
    private TextView subtitleView;
    private ImageView iconView;
    private TextView valueView;
    private TextView descriptionView;
    private ImageView arrowView;
    private boolean showArrow;

    public BaseCardView(Context context) {
        this(context,null);
    }

    public BaseCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With this as the root, the layout's views become children of the card, so the lookups
        // below find them.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_base_card, this);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BaseCardView);
            // Reads showArrow, with a default of true. When no attrs are given, showArrow stays
            // false, so a card built in code has no arrow.
            showArrow = typedArray.getBoolean(R.styleable.BaseCardView_showArrow, true);
            typedArray.recycle();
        }

        titleView = (TextView) rootView.findViewById(R.id.title);
        subtitleView = (TextView) rootView.findViewById(R.id.subtitle_view);
        iconView = (ImageView) rootView.findViewById(R.id.icon);
        valueView = (TextView) rootView.findViewById(R.id.text1);
        descriptionView = (TextView) rootView.findViewById(R.id.text2);
        arrowView = (ImageView) rootView.findViewById(R.id.arrow_view);
        // This is the only place the arrow's visibility is set, so showArrow has no effect after
        // construction.
        arrowView.setVisibility(showArrow ? VISIBLE : GONE);
    }

    /**
     * data must not be null; each call overwrites all five views, and the arrow is left as the
     * constructor set it.
     */
    public void bindData(CardViewData data) {
        titleView.setText(data.getTitle());
        subtitleView.setText(data.getSubtitle());
        iconView.setImageResource(data.getIconRes());
        valueView.setText(data.getValueText());
        descriptionView.setText(data.getDescriptionText());
    }


}
