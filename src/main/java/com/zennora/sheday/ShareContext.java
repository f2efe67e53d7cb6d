package com.zennora.sheday;

/**
 * State shared between the app's screens while it runs.
 */
public class ShareContext {

    /**
     * Eager singleton for the process's life; its flags are read and written without
     * synchronization.
     */
    private static final ShareContext instance = new ShareContext();

    /**
     * All flags start false and are lost when the process ends.
     */
    private boolean needLoading;
    private boolean initDialogShowing;
    private boolean newVersionFound;

    public static ShareContext getInstance() {
        return instance;
    }

    /**
     * Set when stored data changed, so the main screen loads it again.
     */
    public boolean isNeedLoading() {
        return needLoading;
    }

    public void setNeedLoading(boolean needLoading) {
        this.needLoading = needLoading;
    }

    public boolean isInitDialogShowing() {
        return initDialogShowing;
    }

    public void setInitDialogShowing(boolean showing) {
        this.initDialogShowing = showing;
    }

    public boolean hasNewVersion() {
        return newVersionFound;
    }

    public void setNewVersionFound(boolean found) {
        this.newVersionFound = found;
    }
}
