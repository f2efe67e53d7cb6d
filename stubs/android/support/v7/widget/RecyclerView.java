/*
 * Stand-in for the support library's RecyclerView, which no registry here serves: it creates and
 * binds a view for every item of its adapter, in a scrolling row or column as its
 * LinearLayoutManager says, and rebinds them all on notifyDataSetChanged.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends FrameLayout {

    private LinearLayout items;
    private Adapter adapter;
    private OnFlingListener onFlingListener;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LinearLayoutManager layout) {
        removeAllViews();
        items = new LinearLayout(getContext());
        items.setOrientation(layout.getOrientation());
        FrameLayout scroller;
        if (layout.getOrientation() == LinearLayoutManager.HORIZONTAL) {
            scroller = new HorizontalScrollView(getContext()) {
                @Override
                public void fling(int velocityX) {
                    if (onFlingListener == null || !onFlingListener.onFling(velocityX, 0)) {
                        super.fling(velocityX);
                    }
                }
            };
        } else {
            scroller = new ScrollView(getContext()) {
                @Override
                public void fling(int velocityY) {
                    if (onFlingListener == null || !onFlingListener.onFling(0, velocityY)) {
                        super.fling(velocityY);
                    }
                }
            };
        }
        scroller.addView(items);
        addView(scroller);
        bindItems();
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.recyclerView = this;
        bindItems();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setOnFlingListener(OnFlingListener onFlingListener) {
        this.onFlingListener = onFlingListener;
    }

    @SuppressWarnings("unchecked")
    private void bindItems() {
        if (items == null || adapter == null) {
            return;
        }
        // Every rebind removes all item views and calls onCreateViewHolder again for each
        // position, so each holder is used only once. RecyclerView instead binds only the items in
        // view and reuses holders from its recycled pool.
        items.removeAllViews();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewHolder holder = adapter.onCreateViewHolder(items, adapter.getItemViewType(position));
            adapter.onBindViewHolder(holder, position);
            items.addView(holder.itemView);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        private RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.bindItems();
            }
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class OnFlingListener {

        public abstract boolean onFling(int velocityX, int velocityY);
    }
}
