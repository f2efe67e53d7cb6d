/*
 * Stand-in for BarChart of wangchenyan's Chart library (me.wcy.chart), which no registry here
 * serves: one plain bar per entry, scaled to the largest value, with its value above it and its
 * group's title below it. It does not animate.
 */
package me.wcy.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.wcy.chart.data.GridData;

/**
 * Each group gets an equal slot of the padded width, and its bars share the slot's middle 60
 * percent. A bar's height is its value over the largest value of all entries, times the space
 * between text bands of 1.5 text sizes at top and bottom; when the largest value is zero, every
 * bar is flat.
 */
public class BarChart extends View {

    private final List<GridData> dataList = new ArrayList<>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Shows the given groups in place of the earlier ones; the list must not be null.
     */
    public void setDataList(List<GridData> dataList, boolean showAnimation) {
        this.dataList.clear();
        this.dataList.addAll(dataList);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dataList.isEmpty()) {
            return;
        }
        float max = 0;
        for (GridData data : dataList) {
            for (GridData.Entry entry : data.getEntries()) {
                max = Math.max(max, entry.getValue());
            }
        }
        float density = getResources().getDisplayMetrics().density;
        float textSize = 10 * density;
        float left = getPaddingLeft();
        float top = getPaddingTop() + textSize * 1.5f;
        float bottom = getHeight() - getPaddingBottom() - textSize * 1.5f;
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) dataList.size();

        for (int i = 0; i < dataList.size(); i++) {
            GridData data = dataList.get(i);
            GridData.Entry[] entries = data.getEntries();
            float slotLeft = left + i * slot;
            float barWidth = slot * 0.6f / entries.length;
            float barLeft = slotLeft + slot * 0.2f;
            for (GridData.Entry entry : entries) {
                float height = max > 0 ? (bottom - top) * entry.getValue() / max : 0;
                barPaint.setColor(entry.getColor());
                canvas.drawRect(barLeft, bottom - height, barLeft + barWidth, bottom, barPaint);
                textPaint.setTextSize(textSize);
                canvas.drawText(String.valueOf(Math.round(entry.getValue())), barLeft + barWidth / 2,
                        bottom - height - textSize / 2, textPaint);
                barLeft += barWidth;
            }
            // titles shrink to fit their slot
            float titleSize = textSize;
            textPaint.setTextSize(titleSize);
            float titleWidth = textPaint.measureText(data.getTitle());
            if (titleWidth > slot) {
                titleSize = titleSize * slot / titleWidth;
                textPaint.setTextSize(titleSize);
            }
            canvas.drawText(data.getTitle(), slotLeft + slot / 2, bottom + textSize * 1.2f, textPaint);
        }
    }
}
