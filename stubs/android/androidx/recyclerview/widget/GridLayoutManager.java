// Stand-in for androidx.recyclerview.widget.GridLayoutManager (AndroidX RecyclerView): carries the
// column count that RecyclerView gives its grid.
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager {

    private final int mSpanCount;

    public GridLayoutManager(Context context, int spanCount) {
        // Accepts any count; AndroidX throws below 1.
        mSpanCount = spanCount;
    }

    public int getSpanCount() {
        return mSpanCount;
    }
}
