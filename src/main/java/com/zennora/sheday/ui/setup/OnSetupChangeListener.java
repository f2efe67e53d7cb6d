package com.zennora.sheday.ui.setup;

/**
 * What a setup page tells its host: the user asked for the next or the previous page.
 */
public interface OnSetupChangeListener {

    /**
     * On the last page the host may end setup instead of moving on.
     */
    void onNext();

    void onPrevious();
}
