package com.telmenia.redkaraoke.singrecord.uiUtils.picassoTransform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of the image with the given radius (pixels),
 * leaving margin pixels around it. Only the corners in the corners mask are rounded.
 */
public class RoundedCornersTransform implements Transformation {
    /**
     * Bit flags, combined with OR; ALL is the four corners together.
     */
    static final int TOP_LEFT = 1, TOP_RIGHT = 2, BOTTOM_LEFT = 4, BOTTOM_RIGHT = 8, ALL = 15;
    private final int radius;
    private final int margin;
    private final int corners;

    public RoundedCornersTransform(int radius, int margin) {
        this(radius, margin, ALL);
    }

    RoundedCornersTransform(int radius, int margin, int corners) {
        this.radius = radius;
        this.margin = margin;
        this.corners = corners;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        // Same size as the source; the margin around the rounded shape stays transparent.
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP shader paints each source pixel at its own position, so drawn shapes cut the image
        // rather than scale it.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(output);
        float l = margin, t = margin, r = w - margin, b = h - margin;
        canvas.drawRoundRect(new RectF(l, t, r, b), radius, radius, paint);
        // Corners left square are painted over with plain rectangles.
        if ((corners & TOP_LEFT) == 0) canvas.drawRect(l, t, l + radius, t + radius, paint);
        if ((corners & TOP_RIGHT) == 0) canvas.drawRect(r - radius, t, r, t + radius, paint);
        if ((corners & BOTTOM_LEFT) == 0) canvas.drawRect(l, b - radius, l + radius, b, paint);
        if ((corners & BOTTOM_RIGHT) == 0) canvas.drawRect(r - radius, b - radius, r, b, paint);
        // Picasso expects the source to be recycled when a new bitmap is returned; output is
        // always a new bitmap here.
        if (output != source) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // All three settings are in the key, so cached results of different settings never
        // collide.
        return "rounded(" + radius + "," + margin + "," + corners + ")";
    }
}
