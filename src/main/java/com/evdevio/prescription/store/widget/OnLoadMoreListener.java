/*
 * Scroll listener that calls onLoading once each time a forward scroll reaches the list's last
 * item.
 */
package com.evdevio.prescription.store.widget;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表加载更多：滑动到最后一项时调用一次 onLoading（LinearLayoutManager 及 GridLayoutManager）
 */
public abstract class OnLoadMoreListener extends RecyclerView.OnScrollListener {
    // Whether the last item was in view at the previous scroll, so each arrival loads only once.
    private boolean atEnd;

    protected abstract void onLoading(int countItem, int lastItem);

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // The cast also covers GridLayoutManager, which extends LinearLayoutManager; any other
        // manager throws ClassCastException.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int countItem = layoutManager.getItemCount();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        boolean end = countItem > 0 && lastItem == countItem - 1;
        // With 20 items, scrolling down until position 19 shows fires once. Later scrolls with 19
        // still in view do not fire, but leaving and returning fires again. Scrolls with dx and dy
        // both at or below 0 never fire.
        if (end && !atEnd && (dx > 0 || dy > 0)) {
            onLoading(countItem, lastItem);
        }
        atEnd = end;
    }
}
