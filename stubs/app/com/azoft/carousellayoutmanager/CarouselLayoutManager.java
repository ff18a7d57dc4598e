// Stand-in for the carousel layout manager library, which can't be had here: a simple horizontal row of equal-width
// items, the current one centred, scrolled sideways; each laid-out child goes to the post-layout listener.
package com.azoft.carousellayoutmanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class CarouselLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    private CarouselZoomPostLayoutListener postLayoutListener;
    private int scroll, itemWidth;

    /**
     * This stub ignores both arguments and always lays out a non-looping horizontal row, unlike
     * the library, which honours a vertical orientation and a circular layout.
     */
    public CarouselLayoutManager(int orientation, boolean circleLayout) {
    }

    public void setPostLayoutListener(CarouselZoomPostLayoutListener listener) {
        postLayoutListener = listener;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        // Always true here, while the library scrolls horizontally only for HORIZONTAL
        // orientation.
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            measureChildWithMargins(child, 0, 0);
            itemWidth = getDecoratedMeasuredWidth(child);
            int left = (getWidth() - itemWidth) / 2 + i * itemWidth - scroll;
            if (left + itemWidth <= 0 || left >= getWidth()) {
                recycler.recycleView(child);
                continue;
            }
            addView(child);
            int top = (getHeight() - getDecoratedMeasuredHeight(child)) / 2;
            layoutDecoratedWithMargins(child, left, top, left + itemWidth, top + getDecoratedMeasuredHeight(child));
            if (postLayoutListener != null) postLayoutListener.transformChild(child, (left - (getWidth() - itemWidth) / 2f) / itemWidth);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int old = scroll;
        scroll = Math.max(0, Math.min(scroll + dx, (getItemCount() - 1) * itemWidth));
        onLayoutChildren(recycler, state);
        return scroll - old;
    }

    @Override
    public void scrollToPosition(int position) {
        scroll = position * itemWidth;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        recyclerView.smoothScrollBy(position * itemWidth - scroll, 0);
    }

    // Distance from the current scroll to the nearest item centred.
    int offsetToCentre() {
        return itemWidth == 0 ? 0 : Math.round(scroll / (float) itemWidth) * itemWidth - scroll;
    }
}
