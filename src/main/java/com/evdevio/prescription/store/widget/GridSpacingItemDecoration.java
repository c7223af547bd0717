package com.evdevio.prescription.store.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格间距：the spacing Rect's left and right are shared across the spanCount columns, so that every
 * column keeps the same width; includeEdge also puts the spacing at the grid's outer edges.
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
        // The column comes from the adapter position, which assumes every item spans exactly one
        // column.
        int column = position % spanCount;
        if (includeEdge) {
            // With edges, spanCount 3 and left=right=30, the columns get left/right offsets of
            // 30/10, 20/20 and 10/30, each totalling 40. Only the first row gets a top offset;
            // every item gets bottom.
            outRect.set(spacing.left - column * spacing.left / spanCount, position < spanCount ? spacing.top : 0,
                    (column + 1) * spacing.right / spanCount, spacing.bottom);
        } else {
            // Without edges the same numbers give 0/20, 10/10 and 20/0, each totalling 20, so the
            // outer sides get nothing. Every row but the first gets top, and bottom is 0.
            outRect.set(column * spacing.left / spanCount, position >= spanCount ? spacing.top : 0,
                    spacing.right - (column + 1) * spacing.right / spanCount, 0);
        }
    }
}
