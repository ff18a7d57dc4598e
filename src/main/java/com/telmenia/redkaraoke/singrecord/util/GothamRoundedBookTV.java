/*
 * A TextView that applies the shared AppSettings.BOOK_TYPEFACE in each of its three constructors,
 * so views built in code or inflated from layouts get the same face.
 */
package com.telmenia.redkaraoke.singrecord.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class GothamRoundedBookTV extends TextView {
    public GothamRoundedBookTV(Context context) {
        super(context);
        setTypeface(AppSettings.BOOK_TYPEFACE);
    }
    public GothamRoundedBookTV(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super, so it replaces any typeface that the XML attributes applied.
        setTypeface(AppSettings.BOOK_TYPEFACE);
    }
    public GothamRoundedBookTV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(AppSettings.BOOK_TYPEFACE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
