/*
 * Adds equal gaps around list items.
 */
package com.evdevio.prescription.store.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表项间距：space px on the left, right and bottom of every item, and above the first.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        // Only the first item gets a top gap, so neighbours are separated by a single space, the
        // upper item's bottom. Layout position is used here, not adapter position.
        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.top = space;
        }
    }
}
