/*
 * Scales a bitmap into a new 180x180 ARGB_8888 bitmap whose corners are clipped to the given
 * radius in pixels.
 */
package com.telmenia.redkaraoke.singrecord.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Utility class to reframe bitmaps with the specified radius
 */
public final class BitmapRounder {
    public static Bitmap roundCorners(Bitmap bitmap, int pixels) {
        try {
            // The output size ignores the input size, so a 360x240 source is stretched to 180x180
            // and its aspect ratio changes.
            Bitmap output = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Path path = new Path();
            final RectF rectF = new RectF(0, 0, 180, 180);

            path.addRoundRect(rectF, pixels, pixels, Path.Direction.CW);
            canvas.clipPath(path);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rectF, paint);

            return output;
        } catch (Exception e) {
        }
        // Any failure, such as a null source, returns null, so callers must check the result.
        return null;
    }
}
