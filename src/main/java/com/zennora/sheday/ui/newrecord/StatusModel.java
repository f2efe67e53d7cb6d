package com.zennora.sheday.ui.newrecord;

/**
 * Status snapshot for a processing step; finished starts false and is the only field that can
 * change after construction.
 */
public class StatusModel {

    private int state;
    private int level;
    private int count;
    private String message;
    private boolean finished;
    private String fileName;

    /**
     * Uses flow_data.json as the file name when none is given.
     */
    public StatusModel(int state, int level, String message, int count) {
        this(state,level,message,count,"flow_data.json");
    }

    public StatusModel(int state, int level, String message, int count, String fileName) {
        this.state = state;
        this.level = level;
        this.message = message;
        this.count = count;
        this.finished = false;
        this.fileName = fileName;
    }

    public int getState() {
        return state;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    public int getCount() {
        return count;
    }

    public boolean isFinished() {
        return finished;
    }
}
