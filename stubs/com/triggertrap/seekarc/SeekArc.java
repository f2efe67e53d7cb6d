/*
 * Stand-in for Triggertrap's SeekArc, which no registry here serves: an arc open at the bottom,
 * drawn from its start up to the progress out of the max, with a thumb at the progress; a touch
 * sets the progress to the point of the arc nearest to it.
 */
package com.triggertrap.seekarc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SeekArc extends View {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    /** the arc runs clockwise from START_ANGLE (canvas degrees, 0 = three o'clock) over SWEEP */
    private static final float START_ANGLE = 120;
    private static final float SWEEP = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private int max = 100;
    private int progress;
    private OnSeekArcChangeListener listener;

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A progress past the new max is brought down to it.
     */
    public void setMax(int max) {
        this.max = max;
        if (progress > max) {
            updateProgress(max, false);
        }
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Kept within 0 and the max; the listener is told each time.
     */
    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    private void updateProgress(int progress, boolean fromUser) {
        progress = Math.max(0, Math.min(max, progress));
        if (fromUser && progress == this.progress) {
            return;
        }
        this.progress = progress;
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
            if (listener != null) {
                listener.onStartTrackingTouch(this);
            }
        }
        double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        double along = ((angle - START_ANGLE) % 360 + 360) % 360;
        // A touch in the opening goes to the nearer end here, while Triggertrap's SeekArc ignores
        // it.
        if (along > SWEEP) {
            // in the opening at the bottom: the nearer end of the arc
            along = along > SWEEP + (360 - SWEEP) / 2 ? 0 : SWEEP;
        }
        updateProgress((int) Math.round(along / SWEEP * max), true);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null) {
            listener.onStopTrackingTouch(this);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 16f;
        float thumb = stroke * 1.2f;
        arc.set(thumb, thumb, getWidth() - thumb, getHeight() - thumb);
        float sweep = max == 0 ? 0 : SWEEP * progress / max;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor("#f8bbd0"));
        canvas.drawArc(arc, START_ANGLE, SWEEP, false, paint);
        paint.setColor(Color.parseColor("#d81b60"));
        canvas.drawArc(arc, START_ANGLE, sweep, false, paint);
        double end = Math.toRadians(START_ANGLE + sweep);
        float x = (float) (arc.centerX() + arc.width() / 2 * Math.cos(end));
        float y = (float) (arc.centerY() + arc.height() / 2 * Math.sin(end));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, thumb, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, thumb / 2, paint);
    }
}
