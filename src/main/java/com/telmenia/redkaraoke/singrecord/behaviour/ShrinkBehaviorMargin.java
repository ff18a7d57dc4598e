/*
 * Sets the top margin of a RelativeLayout child as an AppBarLayout sibling moves: 160 pixels while
 * the app bar's top is 0, otherwise 160 minus (half the top plus 10). Each change sets the layout
 * params again, which schedules a new layout.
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

public class ShrinkBehaviorMargin extends CoordinatorLayout.Behavior {
    private Context context;
    @Override
    public final boolean onDependentViewChanged(CoordinatorLayout coordinatorLayout, View child, View dependency) {
        RelativeLayout shrinkingView = (RelativeLayout) child;

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        int dependencyTop = dependency.getTop();

        if (dependencyTop == 0){
            // The child's params must be CoordinatorLayout.LayoutParams, or the cast throws.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) shrinkingView.getLayoutParams();
            params.setMargins(0, 160, 0, 0);
            shrinkingView.setLayoutParams(params);

        } else {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) shrinkingView.getLayoutParams();
            // Integer division truncates toward zero. Example: top -100 gives grow -50 and a
            // margin of 160 - (-40) = 200. Top -1 gives grow 0 and a margin of 150, so the margin
            // jumps by 10 as soon as the top leaves 0.
            int grow = dependencyTop / 2;
            params.setMargins(0, 160 - (grow + 10), 0, 0);
            shrinkingView.setLayoutParams(params);
        }

        return true;
    }
    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return (dependency instanceof AppBarLayout);
    }
    public ShrinkBehaviorMargin(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
}
