/*
 * Static display helpers that build a solid-colour bitmap, check orientation and convert pixels to
 * density-independent pixels, with no shared state.
 */
package com.telmenia.redkaraoke.singrecord.uiUtils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public final class DisplayUtils {

    /**
     * Draws into a mutable copy of a new 100 by 100 ARGB_8888 bitmap and fills the whole square
     * with the given colour.
     */
    public static Bitmap createColorBitmap(final int color) {
        final Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        final Bitmap newBitmap = bitmap.copy(bitmap.getConfig(), true);
        final Canvas canvas = new Canvas(newBitmap);
        final Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        final Rect rect = new Rect(0, 0, 100, 100);
        canvas.drawRect(rect, paint);
        return newBitmap;
    }

    public static boolean isLandscape(final Activity activity) {
        final int orientation = activity.getResources().getConfiguration().orientation;
        return Configuration.ORIENTATION_LANDSCAPE == orientation;
    }

    public static float pxToDp(final float px, final Context context) {
        // densityDpi divided by the 160 baseline gives the scale. At 480 dpi the scale is 3, so 90
        // px becomes 30 dp.
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }
}
