// Stand-in for the carousel layout manager library: shrinks each item by its distance from the centre.
package com.azoft.carousellayoutmanager;

import android.view.View;

public class CarouselZoomPostLayoutListener {
    void transformChild(View child, float itemsFromCentre) {
        float scale = 1f / (1f + Math.abs(itemsFromCentre) / 2f);
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
