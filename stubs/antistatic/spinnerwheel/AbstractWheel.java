/*
 * Stand-in for the android-spinnerwheel library's AbstractWheel, which no registry here serves:
 * a column of the current item between its neighbours; dragging up or down by a row turns it by
 * one item, and its changing listeners are told of each turn.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheel extends LinearLayout {

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            showItems();
        }
    };
    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private boolean cyclic;
    private float touchY;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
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
     * An index outside the items is ignored unless the wheel is cyclic, where it wraps round.
     */
    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = (index % count + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            showItems();
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /** the current item in the middle row, its neighbours dimmed above and below */
    private void showItems() {
        removeAllViews();
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        for (int offset = -1; offset <= 1; offset++) {
            int index = currentItem + offset;
            if (cyclic && count > 0) {
                index = (index % count + count) % count;
            }
            View row = index >= 0 && index < count ? viewAdapter.getItem(index, null, this) : null;
            if (row == null) {
                row = new View(getContext());
            }
            row.setAlpha(offset == 0 ? 1f : 0.4f);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float rowHeight = getHeight() / 3f;
        if (viewAdapter == null || rowHeight <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                int steps = (int) ((touchY - event.getY()) / rowHeight);
                if (steps != 0) {
                    touchY -= steps * rowHeight;
                    int target = currentItem + steps;
                    if (!cyclic) {
                        target = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, target));
                    }
                    setCurrentItem(target);
                }
                return true;
            default:
                return true;
        }
    }
}
