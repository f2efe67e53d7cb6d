/*
 * Stand-in for appcompat's AlertDialog, which no registry here serves: its Builder is the
 * framework's AlertDialog.Builder, with or without a theme.
 */
package android.support.v7.app;

import android.content.Context;

public class AlertDialog {

    /**
     * create() here gives the framework AlertDialog, while appcompat's Builder gives its own.
     */
    public static class Builder extends android.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        public Builder(Context context, int themeResId) {
            super(context, themeResId);
        }
    }
}
