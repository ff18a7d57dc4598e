/*
 * Slides a view up and down inside a CoordinatorLayout as nested scrolling and flings change
 * direction, and pushes any Snackbar up so it sits clear of that view. ScrollAwareBehavior reduces
 * scrolls and flings to a direction of 1 or -1 and calls onDirectionChanged or handleFling. Both
 * of these go through updateVisibility and one reused animator. While a Snackbar is reported as
 * changed, the enabled flag stops that movement; it comes back when the Snackbar is removed. Each
 * constructor picks a padding or margin strategy by API level to lift the Snackbar.
 */
package com.telmenia.redkaraoke.singrecord.behaviour;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

class BottomNavigationBehavior<V extends View> extends ScrollAwareBehavior<V> {
    private static final Interpolator INTERPOLATOR = new LinearOutSlowInInterpolator();
    /**
     * Used both as the animation length in milliseconds and, in updateVisibility, as the
     * translationY target in pixels, so changing it changes both.
     */
    private final int duration = 300;
    private final int startOffset = 0;
    /**
     * Created by the first animateTranslation call for the child passed then, and reused for every
     * later call.
     */
    private ViewPropertyAnimatorCompat animator;
    private final OffsetStrategy strategy;
    private boolean locked = false;
    private boolean shown = false;
    /**
     * -1 means not measured yet; the first Snackbar height seen is cached and reused for all later
     * offsets.
     */
    private int snackbarHeight = -1;
    /**
     * While false, direction changes leave the child where it is.
     */
    private boolean enabled;
    private interface OffsetStrategy {
        void applyOffset(View dependency, View child);
    }

    // Lifts the snackbar above the navigation view by padding (API 21+).
    private final class PaddingStrategy implements OffsetStrategy {
        private PaddingStrategy() {
        }

        @Override
        public final void applyOffset(View dependency, View child) {
            // Runs from layoutDependsOn, so it is called for every sibling. Only Snackbar layouts
            // are changed, and nothing happens while locked is true.
            if (!BottomNavigationBehavior.this.locked && (dependency instanceof Snackbar.SnackbarLayout)) {
                if (BottomNavigationBehavior.this.snackbarHeight == -1) {
                    BottomNavigationBehavior.this.snackbarHeight = dependency.getHeight();
                }
                // A child that has been moved off its resting place leaves the Snackbar untouched;
                // the offset is applied only while translationY is 0.
                if (ViewCompat.getTranslationY(child) != 0.0f) {
                    return;
                }
                int paddingBottom = 300;
                // Example: with a cached Snackbar height of 144, the bottom padding becomes 300 +
                // 144 = 444 pixels.
                int offset = ((paddingBottom + 0) + BottomNavigationBehavior.this.snackbarHeight) + 0;
                dependency.setPadding(dependency.getPaddingLeft(), dependency.getPaddingTop(), dependency.getPaddingRight(), offset);
            }
        }
    }

    // Lifts the snackbar above the navigation view by bottom margin (below API 21).
    private final class MarginStrategy implements OffsetStrategy {
        private MarginStrategy() {
        }

        @Override
        public final void applyOffset(View dependency, View child) {
            if (!BottomNavigationBehavior.this.locked && (dependency instanceof Snackbar.SnackbarLayout)) {
                if (BottomNavigationBehavior.this.snackbarHeight == -1) {
                    BottomNavigationBehavior.this.snackbarHeight = dependency.getHeight();
                }
                if (ViewCompat.getTranslationY(child) != 0.0f) {
                    return;
                }
                int paddingBottom = 300;
                // Same value as the padding strategy, here set as a bottom margin; editing the
                // params object in place needs the layout request below to take effect.
                int offset = ((paddingBottom + 0) + BottomNavigationBehavior.this.snackbarHeight) + 0;
                ((ViewGroup.MarginLayoutParams) dependency.getLayoutParams()).bottomMargin = offset;
                // Keeps the child drawn above the Snackbar, then asks the parent for a new layout
                // so the new margin is applied.
                child.bringToFront();
                child.getParent().requestLayout();
                // Below API 19 the parent is also invalidated so that it redraws.
                if (Build.VERSION.SDK_INT < 19) {
                    ((View) child.getParent()).invalidate();
                }
            }
        }
    }

    public BottomNavigationBehavior() {
        OffsetStrategy offsetStrategy;
        // Padding on API 21 and higher, margins below; the other constructor makes the same
        // choice.
        if (Build.VERSION.SDK_INT >= 21) {
            offsetStrategy = new PaddingStrategy();
        } else {
            offsetStrategy = new MarginStrategy();
        }
        this.strategy = offsetStrategy;
        this.enabled = true;
    }

    public BottomNavigationBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        OffsetStrategy offsetStrategy;
        if (Build.VERSION.SDK_INT >= 21) {
            offsetStrategy = new PaddingStrategy();
        } else {
            offsetStrategy = new MarginStrategy();
        }
        this.strategy = offsetStrategy;
        this.enabled = true;
    }

    /**
     * Called by CoordinatorLayout for each sibling. It applies the Snackbar offset as a side
     * effect and returns true only for Snackbar layouts, so the changed and removed callbacks
     * below fire only for Snackbars.
     */
    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, V child, View dependency) {
        this.strategy.applyOffset(dependency, child);
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public final void onDependentViewRemoved(CoordinatorLayout parent, V child, View dependency) {
        // Passing true here and false in onDependentViewChanged toggles whether scrolling
        // moves the child. Non-Snackbar views and a locked state leave the flag unchanged.
        setSnackbarEnabled(dependency, true);
        super.onDependentViewRemoved(parent, child, dependency);
    }

    private void setSnackbarEnabled(View dependency, boolean enabled) {
        if (this.locked) {
            return;
        }
        if (dependency instanceof Snackbar.SnackbarLayout) {
            this.enabled = enabled;
        }
    }

    @Override
    public final boolean onDependentViewChanged(CoordinatorLayout parent, V child, View dependency) {
        setSnackbarEnabled(dependency, false);
        return super.onDependentViewChanged(parent, child, dependency);
    }

    @Override
    public final void onDirectionChanged(V child, int direction) {
        updateVisibility(child, direction);
    }

    /**
     * Direction 1 moves the child down by duration, 300 pixels, and -1 brings it back to 0. The
     * shown flag keeps a repeated direction from restarting the animation, and a direction of 0
     * does nothing.
     */
    private void updateVisibility(V child, int direction) {
        if (this.enabled) {
            if (direction == -1 && this.shown) {
                this.shown = false;
                animateTranslation(child, 0);
            } else if (direction == 1 && !this.shown) {
                this.shown = true;
                animateTranslation(child, this.duration);
            }
        }
    }

    /**
     * The base class passes the fling as 1 or -1, not as a raw velocity, so it takes the same path
     * as scrolling. Returning true reports the fling as consumed.
     */
    @Override
    protected final boolean handleFling(V child, int velocityY) {
        updateVisibility(child, velocityY);
        return true;
    }

    /**
     * cancel stops an animation that is still running, so a quick reversal starts from wherever
     * the child is now.
     */
    private void animateTranslation(V child, int translationY) {
        if (this.animator == null) {
            this.animator = ViewCompat.animate(child);
            this.animator.setDuration((long) this.duration);
            this.animator.setInterpolator(INTERPOLATOR);
        } else {
            this.animator.cancel();
        }
        this.animator.translationY((float) translationY).start();
    }
}
