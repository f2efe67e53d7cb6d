/*
 * Holds the display data for one status entry: a type, an icon resource id, a title, a count, a
 * completion flag and a file name. Only the completion flag can change after construction; it
 * starts false.
 */
package com.zennora.sheday.ui.newrecord;

public class StatusModel {

    private int type;
    private int iconRes;
    private int count;
    private String title;
    private boolean finished;
    private String fileName;

    /**
     * When no file name is passed, "flow_data.json" is used.
     */
    public StatusModel(int type, int iconRes, String title, int count) {
        this(type,iconRes,title,count,"flow_data.json");
    }

    public StatusModel(int type, int iconRes, String title, int count, String fileName) {
        this.type = type;
        this.iconRes = iconRes;
        this.title = title;
        this.count = count;
        this.finished = false;
        this.fileName = fileName;
    }

    public int getType() {
        return type;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public boolean isFinished() {
        return finished;
    }
}
