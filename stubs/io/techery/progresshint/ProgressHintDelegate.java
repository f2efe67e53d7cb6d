/*
 * Stand-in for techery's progresshint ProgressHintDelegate, which no registry here serves: the
 * hint for a SeekBar's progress, drawn as white text on a dark box above the thumb (or above the
 * bar's middle) while the bar is touched, or all the time when it is always shown.
 */
package io.techery.progresshint;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.SeekBar;

public class ProgressHintDelegate implements SeekBar.OnSeekBarChangeListener {

    public static final int POPUP_FOLLOW = 0;

    public interface SeekBarHintAdapter {
        String getHint(SeekBar seekBar, int progress);
    }

    private final SeekBar seekBar;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SeekBarHintAdapter hintAdapter;
    private SeekBar.OnSeekBarChangeListener listener;
    private boolean alwaysShown;
    private boolean shown;
    private int popupStyle = POPUP_FOLLOW;

    public ProgressHintDelegate(SeekBar seekBar) {
        this.seekBar = seekBar;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                seekBar.getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setHintAdapter(SeekBarHintAdapter hintAdapter) {
        this.hintAdapter = hintAdapter;
        seekBar.invalidate();
    }

    /**
     * Turning it on shows the hint; turning it off leaves it until the touch ends or hidePopup.
     */
    public void setPopupAlwaysShown(boolean alwaysShown) {
        this.alwaysShown = alwaysShown;
        if (alwaysShown) {
            shown = true;
            seekBar.invalidate();
        }
    }

    public void hidePopup() {
        shown = false;
        seekBar.invalidate();
    }

    /**
     * POPUP_FOLLOW puts the hint above the thumb, any other style above the bar's middle.
     */
    public void setPopupStyle(int popupStyle) {
        this.popupStyle = popupStyle;
        seekBar.invalidate();
    }

    /** the listener the bar's own setOnSeekBarChangeListener was given */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /** called by the bar after it drew itself */
    public void drawHint(Canvas canvas) {
        if (!shown || hintAdapter == null) {
            return;
        }
        String hint = hintAdapter.getHint(seekBar, seekBar.getProgress());
        float half = paint.measureText(hint) / 2 + paint.getTextSize() / 2;
        float x = seekBar.getWidth() / 2f;
        if (popupStyle == POPUP_FOLLOW && seekBar.getThumb() != null) {
            x = seekBar.getPaddingLeft() - seekBar.getThumbOffset() + seekBar.getThumb().getBounds().centerX();
        }
        x = Math.max(half, Math.min(seekBar.getWidth() - half, x));
        float height = paint.getTextSize() * 1.6f;
        paint.setColor(Color.parseColor("#cc333333"));
        canvas.drawRoundRect(x - half, 0, x + half, height, height / 4, height / 4, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(hint, x, height / 2 - (paint.ascent() + paint.descent()) / 2, paint);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        seekBar.invalidate();
        if (listener != null) {
            listener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        shown = true;
        seekBar.invalidate();
        if (listener != null) {
            listener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        shown = alwaysShown;
        seekBar.invalidate();
        if (listener != null) {
            listener.onStopTrackingTouch(seekBar);
        }
    }
}
