/*
 * Sets per-item offsets so that a grid of spanCount columns has spacingPx between neighbouring
 * cells and between rows, with no gap at the outer edges.
 */
package com.mivitix.appstore.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Even gaps of spacingPx between the cells of a grid with spanCount columns (none at the edges). */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacingPx;

    public GridSpacingItemDecoration(int spanCount, int spacingPx) {
        this.spanCount = spanCount;
        this.spacingPx = spacingPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views being removed or animated have no adapter position; they keep zero offsets.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // With spanCount 3 and spacing 12: column 0 gets left 0, right 8; column 1 left 4, right
        // 4; column 2 left 8, right 0. Each inner gap is 8 + 4 = 12 and the outer edges stay 0;
        // every row after the first gets top 12.
        int column = position % spanCount;
        outRect.left = column * spacingPx / spanCount;
        outRect.right = spacingPx - (column + 1) * spacingPx / spanCount;
        outRect.top = position >= spanCount ? spacingPx : 0;
    }
}
