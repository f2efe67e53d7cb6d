/*
 * Stand-in for the support library's LinearLayoutManager, which no registry here serves: the
 * direction a RecyclerView lays out its items.
 */
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager {

    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;

    private final int orientation;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // reverseLayout is ignored here, while the support class lays items out from the end when
        // it is true.
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }
}
