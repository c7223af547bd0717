package com.evdevio.prescription.store.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格间距：every item gets the spacing Rect as its offsets; without includeEdge the outer
 * left, right and top edges of the grid get none.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final Rect spacing;
    private final int spanCount;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(Rect spacing, int spanCount, boolean includeEdge) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        outRect.set(spacing);
        if (!includeEdge) {
            if (column == 0) outRect.left = 0;
            if (column == spanCount - 1) outRect.right = 0;
            if (position < spanCount) outRect.top = 0;
        }
    }
}
