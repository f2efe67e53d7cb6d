/*
 * Plain holder for what a BaseCardView shows; the value and description are SpannableStrings so
 * that callers can color parts of them, and every field stays null or 0 until its setter is
 * called.
 */
package com.zennora.sheday.ui.statistics.views;

import android.text.SpannableString;

public class CardViewData {
    private String title;
    private String subtitle;
    /**
     * Drawable resource id that BaseCardView passes to setImageResource.
     */
    private int iconRes;
    private SpannableString valueText;
    private SpannableString descriptionText;

    public String getTitle() {
        return title;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setValueText(SpannableString valueText) {
        this.valueText = valueText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setDescriptionText(SpannableString descriptionText) {
        this.descriptionText = descriptionText;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getIconRes() {
        return iconRes;
    }

    public SpannableString getValueText() {
        return valueText;
    }

    public SpannableString getDescriptionText() {
        return descriptionText;
    }
}
