/*
 * Turns vertical nested scrolling in a CoordinatorLayout into a direction for subclasses: 1 for
 * positive dy and -1 for negative. onNestedPreScroll keeps a running sum of dy and calls
 * onDirectionChanged on every pre-scroll event. onNestedFling takes the direction from the fling's
 * sign and hands it to handleFling. Sums and directions are instance fields that carry over
 * between gestures, because onStopNestedScroll resets nothing.
 */
package com.telmenia.redkaraoke.singrecord.behaviour;

import android.content.Context;
import android.os.Parcelable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.WindowInsetsCompat;
import android.util.AttributeSet;
import android.view.View;

abstract class ScrollAwareBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    private int scrollDy = 0;
    private int consumedDy = 0;
    private int scrollDirection = 0;
    private int consumedDirection = 0;

    /**
     * Receives the fling direction, 1 or -1; its result is what onNestedFling returns.
     */
    abstract boolean handleFling(V v, int i);

    /**
     * Receives -1, 0 or 1 on every pre-scroll event, whether or not the value changed.
     */
    abstract void onDirectionChanged(V v, int i);

    ScrollAwareBehavior() {
    }

    ScrollAwareBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Accepts only vertical nested scrolling.
    @Override
    public final boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int axes) {
        return (axes & 2) != 0;
    }

    @Override
    public final void onStopNestedScroll(CoordinatorLayout parent, V child, View dependency) {
        super.onStopNestedScroll(parent, child, dependency);
    }

    /**
     * Keeps the same reset-on-reversal tracking as onNestedPreScroll, applied to the unconsumed
     * distance.
     */
    @Override
    public final void onNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        if (dyUnconsumed > 0 && this.scrollDy < 0) {
            this.scrollDy = 0;
            this.scrollDirection = 1;
        } else if (dyUnconsumed < 0 && this.scrollDy > 0) {
            this.scrollDy = 0;
            this.scrollDirection = -1;
        }
        this.scrollDy += dyUnconsumed;
    }

    @Override
    public final void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // The direction changes only when dy's sign is opposite to the running sum. Example from
        // rest: dy +10 keeps direction 0 and makes the sum 10; dy -5 resets it, sets -1 and leaves
        // the sum at -5; dy +3 resets it, sets 1 and leaves the sum at 3.
        if (dy > 0 && this.consumedDy < 0) {
            this.consumedDy = 0;
            this.consumedDirection = 1;
        } else if (dy < 0 && this.consumedDy > 0) {
            this.consumedDy = 0;
            this.consumedDirection = -1;
        }
        this.consumedDy += dy;
        onDirectionChanged(child, this.consumedDirection);
    }

    @Override
    public final boolean onNestedFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY, boolean consumed) {
        super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
        int velocityDirection = 1;
        // A velocity of exactly 0 counts as -1.
        if (velocityY <= 0.0f) {
            velocityDirection = -1;
        }
        this.consumedDirection = velocityDirection;
        return handleFling(child, this.consumedDirection);
    }

    @Override
    public final boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY) {
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(CoordinatorLayout coordinatorLayout, V child, WindowInsetsCompat insets) {
        return super.onApplyWindowInsets(coordinatorLayout, child, insets);
    }

    @Override
    public final Parcelable onSaveInstanceState(CoordinatorLayout parent, V child) {
        return super.onSaveInstanceState(parent, child);
    }
}
