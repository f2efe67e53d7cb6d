/*
 * Stand-in for android-spinnerwheel's AbstractWheel, which no registry here serves: a picker that
 * shows its current item in the middle between two lines, with the items above and below it. A
 * vertical drag moves one item per row height and a fling moves several; it does not animate.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheel extends LinearLayout {

    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private boolean cyclic;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint linePaint = new Paint();
    private final GestureDetector gestureDetector;
    private float dragY;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onInvalidated() {
            showItems();
        }
    };

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int rowHeight = getHeight() / VISIBLE_ITEMS;
                if (rowHeight > 0) {
                    // a quarter of the rows the fling would cross in a second
                    moveBy(-(int) (velocityY / rowHeight / 4));
                }
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        showItems();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        showItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index outside the items wraps round on a cyclic wheel and is ignored otherwise; a change
     * is reported to the changing listeners.
     */
    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count <= 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, currentItem);
            }
            showItems();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void moveBy(int steps) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (steps == 0 || count <= 0) {
            return;
        }
        int target = currentItem + steps;
        if (!cyclic) {
            target = Math.max(0, Math.min(count - 1, target));
        }
        setCurrentItem(target);
    }

    private void showItems() {
        removeAllViews();
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
            int index = currentItem + offset;
            if (cyclic && count > 0) {
                index = ((index % count) + count) % count;
            }
            View row = null;
            if (index >= 0 && index < count) {
                // This always passes null as the row to reuse, so each rebuild inflates every
                // visible row anew. The library's wheel hands its adapter rows recycled from
                // earlier layouts.
                row = viewAdapter.getItem(index, null, this);
            }
            if (row == null) {
                row = new View(getContext());
            }
            row.setAlpha(offset == 0 ? 1f : 0.4f);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float rowHeight = getHeight() / (float) VISIBLE_ITEMS;
        float top = rowHeight * (VISIBLE_ITEMS / 2);
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + rowHeight, getWidth(), top + rowHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int rowHeight = getHeight() / VISIBLE_ITEMS;
                if (rowHeight > 0) {
                    // dragging up brings the later items to the middle
                    int steps = (int) ((dragY - event.getY()) / rowHeight);
                    if (steps != 0) {
                        moveBy(steps);
                        dragY -= steps * rowHeight;
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return super.onTouchEvent(event);
    }
}
