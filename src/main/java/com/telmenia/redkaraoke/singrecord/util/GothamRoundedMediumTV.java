/*
 * A TextView that sets AppSettings.MEDIUM_TYPEFACE in every constructor; it matches
 * GothamRoundedBookTV except for the typeface it applies.
 */
package com.telmenia.redkaraoke.singrecord.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class GothamRoundedMediumTV extends TextView {
    public GothamRoundedMediumTV(Context context) {
        super(context);
        setTypeface(AppSettings.MEDIUM_TYPEFACE);
    }
    public GothamRoundedMediumTV(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs after super has read the XML attributes, so this face overrides any typeface
        // or fontFamily given in the layout.
        setTypeface(AppSettings.MEDIUM_TYPEFACE);
    }
    public GothamRoundedMediumTV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(AppSettings.MEDIUM_TYPEFACE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
