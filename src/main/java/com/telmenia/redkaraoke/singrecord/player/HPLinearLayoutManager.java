/*
 * LinearLayoutManager that works like the standard one, except that it turns off predictive item
 * animations.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class HPLinearLayoutManager extends LinearLayoutManager{

    public HPLinearLayoutManager(Context context) {
        super(context);
    }

    public HPLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public HPLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning false makes RecyclerView skip the pre-layout pass used to animate items appearing
     * and disappearing.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
