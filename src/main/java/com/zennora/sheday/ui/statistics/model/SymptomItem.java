package com.zennora.sheday.ui.statistics.model;

/**
 * One row of the statistics list: an icon, a title, a bar's percentage and its count.
 */
public class SymptomItem {

    private int iconRes;
    private String title;
    /**
     * Nothing here checks progress against a range or ties it to value; the caller computes both.
     */
    private int progress;
    private int value;

    public SymptomItem(int iconRes, String title, int progress, int value) {
        this.iconRes = iconRes;
        this.title = title;
        this.progress = progress;
        this.value = value;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getProgress() {
        return progress;
    }

    public int getValue() {
        return value;
    }
}
