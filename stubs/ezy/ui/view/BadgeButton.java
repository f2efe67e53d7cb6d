/*
 * Stand-in for czy1121's BadgeButton, which no registry here serves: a text button that can show
 * a red dot at its top right corner.
 */
package ezy.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public final class BadgeButton extends TextView {

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean badgeVisible;

    public BadgeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        badgePaint.setColor(Color.RED);
    }

    public void setBadgeVisible(boolean visible) {
        badgeVisible = visible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badgeVisible) {
            float radius = getResources().getDisplayMetrics().density * 4;
            canvas.drawCircle(getWidth() * 0.7f, radius * 2, radius, badgePaint);
        }
    }
}
