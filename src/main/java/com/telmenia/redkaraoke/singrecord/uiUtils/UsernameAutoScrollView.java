/*
 * Horizontal scroll view that moves 5 pixels per advanceScroll call. It reverses direction when
 * scrolled fully right, and turns forward again when back at the left edge.
 */
package com.telmenia.redkaraoke.singrecord.uiUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class UsernameAutoScrollView extends HorizontalScrollView {

    private int reservedA = 0;
    private int reservedB = 0;
    private int scrollPosition = 0;
    private boolean scrollingBack = false;

    public UsernameAutoScrollView(Context context) {
        super(context);
    }

    public UsernameAutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UsernameAutoScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View view = getChildAt(getChildCount() - 1);
        // Distance from the viewport's right edge to the last child's right edge; e.g. child right
        // 300, width 200, scrollX 100 gives 0, the end of the content.
        int diff = (view.getRight() - (getWidth() + getScrollX()));

        if(!scrollingBack) {
            if(diff == 0) {
                scrollingBack = true;
            }
        } else {
            if(getScrollX() == 0) {
                scrollingBack = false;
            }
        }
    }

    public final void advanceScroll() {
        // scrollPosition is only the target handed to smoothScrollTo; the direction flag flips in
        // onScrollChanged as the real scroll reaches an end.
        if(!scrollingBack)
            scrollPosition += 5;
        else
            scrollPosition -= 5;
        smoothScrollTo(scrollPosition, 0);
    }
}
