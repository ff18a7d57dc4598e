/*
 * Moves a RelativeLayout child vertically as an AppBarLayout sibling moves, measuring from the
 * default display's pixel height rather than from the CoordinatorLayout. With the app bar's top at
 * 0, the child's bottom lines up with the display height; otherwise the child is also offset by
 * 1.9 times that top.
 */
package com.telmenia.redkaraoke.singrecord.behaviour;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class ShrinkBehavior extends CoordinatorLayout.Behavior {
    private Context context;
    @Override
    public final boolean onDependentViewChanged(CoordinatorLayout coordinatorLayout, View child, View dependency) {
        // The cast throws ClassCastException if this behavior is set on any other view type.
        RelativeLayout shrinkingView = (RelativeLayout) child;

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        int dependencyTop = dependency.getTop();

        if (dependencyTop == 0){
            shrinkingView.setY(height - shrinkingView.getHeight());
        } else {
            // Example: display height 1920, child height 200 and app bar top -100 give 1920 - 200
            // - (-190) = 1910. With a top of 0 this gives the same value as the branch above.
            shrinkingView.setY(height - shrinkingView.getHeight() - (dependencyTop * 0.9F + dependencyTop));
        }

        return true;
    }
    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return (dependency instanceof AppBarLayout);
    }
    public ShrinkBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
}
