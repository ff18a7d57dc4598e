// Stand-in for the carousel layout manager library: when a scroll stops, moves the nearest item to the centre.
package com.azoft.carousellayoutmanager;

import android.support.v7.widget.RecyclerView;

public class CenterScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (newState == RecyclerView.SCROLL_STATE_IDLE && manager instanceof CarouselLayoutManager) {
            int offset = ((CarouselLayoutManager) manager).offsetToCentre();
            if (offset != 0) recyclerView.smoothScrollBy(offset, 0);
        }
    }
}
