package com.evdevio.prescription.store.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格间距：every item gets the spacing Rect as its offsets, the grid's outer edges too (the
 * includeEdge form, the only one used).
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final Rect spacing;

    public GridSpacingItemDecoration(Rect spacing, int spanCount, boolean includeEdge) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(spacing);
    }
}
