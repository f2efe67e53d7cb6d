package com.zennora.sheday.ui.settings.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * A dialog across the whole width of the screen at its bottom.
 */
public class BaseBottomShowDialog extends Dialog {

    public BaseBottomShowDialog(Context context) {
        super(context);
    }

    public BaseBottomShowDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Sized here rather than in onCreate: the subclass's setContentView there sizes a floating
     * window to its content.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Set on every start, so each show puts the window back at the bottom at full width, with
        // the height following the content.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
