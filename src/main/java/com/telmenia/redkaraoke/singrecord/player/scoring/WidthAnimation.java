/*
 * Animates a view's layout width linearly from its width at construction to a target width,
 * writing the width into the layout params on each step and requesting a new layout.
 */
package com.telmenia.redkaraoke.singrecord.player.scoring;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class WidthAnimation extends Animation {
    private View view;
    private int targetWidth;
    private int startWidth;

    public WidthAnimation(View view, int targetWidth) {
        this.view = view;
        this.targetWidth = targetWidth;
        startWidth = view.getWidth();
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
        // For example, start 100, target 300 and interpolated time 0.5 give 100 + (int)(200 * 0.5)
        // = 200. A view not yet laid out starts from width 0.
        int newWidth = startWidth + (int) ((targetWidth - startWidth) * interpolatedTime);
        view.getLayoutParams().width = newWidth;
        view.requestLayout();
    }

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public final boolean willChangeBounds() {
        return true;
    }
}
