/*
 * Draws the view's drawable through an alpha mask taken from a drawable resource. onDraw renders
 * the drawable into a bitmap at view size and stamps the mask bitmap onto it with DST_IN, so only
 * pixels under opaque mask areas survive. It then draws the result into a saved layer. The masked
 * bitmap is held weakly, and the mask bitmap is kept along with the size it was built for.
 * invalidate drops both so the next onDraw rebuilds them.
 */
package com.telmenia.redkaraoke.singrecord.uiUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.telmenia.redkaraoke.R;

import java.lang.ref.WeakReference;

public class StarImageView extends AppCompatImageView {

    // masked result of the current drawable, rebuilt when lost
    private WeakReference<Bitmap> cachedResult;
    /**
     * Shared paint, reset before each mask pass; it carries DST_IN for the mask and is set back to
     * no mode before the result is drawn.
     */
    private Paint paint;
    /**
     * Size the mask bitmap was built for; zero forces the mask drawable to be reloaded on the next
     * draw.
     */
    private int cachedWidth;
    private int cachedHeight;
    private Bitmap maskBitmap;

    /**
     * DST_IN keeps destination pixels scaled by the source alpha: a mask pixel with alpha 0 erases
     * the image pixel, and alpha 255 keeps it unchanged.
     */
    private static final Xfermode dstInMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    public StarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public StarImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
    }

    @Override
    public void invalidate() {
        // our source image changed so our
        // cached result is dead to us
        cachedResult = null;
        // The mask is recycled but the field is kept; onDraw's isRecycled check, together with the
        // zeroed size below, triggers a rebuild.
        if(maskBitmap != null)
            maskBitmap.recycle();
        cachedWidth = 0;
        cachedHeight = 0;
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            super.onDraw(canvas); // no work to do in edit mode
            return;
        }
        final int width = getWidth();
        final int height = getHeight();
        // Offscreen layer covering the view; restoreToCount in finally composites it back even
        // when drawing throws.
        final int layer = canvas.saveLayer(0.0f, 0.0f, width, height, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        try {
            // The weak reference may have been cleared by the garbage collector, or the bitmap
            // recycled; either case rebuilds it from the drawable.
            Bitmap localResult = cachedResult == null ? null : cachedResult.get();
            if (localResult == null || localResult.isRecycled()) {
                Drawable original = getDrawable();
                if(original != null) {
                    // createBitmap rejects a zero width or height, as before layout; that
                    // exception is absorbed by the catch below.
                    localResult = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas localCanvas = new Canvas(localResult);
                    original.setBounds(0, 0, getWidth(), getHeight());
                    original.draw(localCanvas);

                    // The mask is rebuilt when it is missing, recycled, or built for another size,
                    // e.g. a view resized from 100x100 to 120x120.
                    if(maskBitmap == null || maskBitmap.isRecycled() || cachedWidth != width || cachedHeight != height) {
                        Drawable mask = null;
                        // Only a size change loads the drawable; a mask lost at an unchanged size
                        // falls through to a fully opaque rectangle, which keeps the whole image.
                        if(cachedWidth != width || cachedHeight != height) {
                            Resources res = getResources();
                            mask = res.getDrawable(R.drawable.star_imageview);
                            cachedWidth = width;
                            cachedHeight = height;
                        }
                        Bitmap m;
                        // The mask drawable is drawn with bounds set to the full view size.
                        if(mask != null) {
                            m = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            Canvas c = new Canvas(m);
                            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                            p.setColor(0xff000000);
                            mask.setBounds(0, 0, width, height);
                            mask.draw(c);
                        } else {
                            m = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            Canvas c = new Canvas(m);
                            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                            p.setColor(0xff000000);
                            c.drawRect(new RectF(0, 0, width, height), p);
                        }
                        maskBitmap = m;
                    }
                    final Bitmap localMaskBitmap = maskBitmap;
                    Paint p = paint;
                    p.reset();
                    p.setFilterBitmap(false);
                    p.setXfermode(dstInMode);
                    // Both bitmaps are width x height, so drawing the mask at the origin applies
                    // DST_IN pixel for pixel.
                    localCanvas.drawBitmap(localMaskBitmap, 0.0f, 0.0f, p);
                    cachedResult = new WeakReference<>(localResult);
                }
            }
            if (localResult != null) {
                paint.setXfermode(null);
                canvas.drawBitmap(localResult, 0.0f, 0.0f, paint);
            }
        } catch (Exception e) {
            System.gc(); // attempt to clean up mess to survive
        } finally {
            canvas.restoreToCount(layer);
        }
    }
}
