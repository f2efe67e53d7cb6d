package com.zennora.sheday.ui.statistics.model;

/**
 * One habit row of the statistics list, shaped like a symptom row.
 */
public class HabbitItem extends SymptomItem {

    /**
     * Adds nothing to SymptomItem; only the type differs.
     */
    public HabbitItem(int iconRes, String title, int progress, int value) {
        super(iconRes, title, progress, value);
    }
}
