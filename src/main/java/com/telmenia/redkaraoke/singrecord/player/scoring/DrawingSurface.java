/*
 * Provides a transparent SurfaceView that is drawn above the window and, whenever its surface
 * changes size, allocates an offscreen ARGB bitmap of that size, clears it, and copies it onto the
 * surface. The holder callback registered in init drives this: only surfaceChanged does work,
 * while surfaceCreated and surfaceDestroyed are empty. The bitmap and canvas fields are replaced
 * on every size change, so any drawing into them must follow the latest surfaceChanged. A guide
 * layout is attached from outside through setGuideLayout.
 */
package com.telmenia.redkaraoke.singrecord.player.scoring;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class DrawingSurface extends SurfaceView implements SurfaceHolder.Callback {
    SurfaceHolder surfaceHolder;
    Canvas canvas;
    Bitmap bitmap;
    int width;
    int height;
    ArrayList<Integer> values = new ArrayList<>();
    private LinearLayout guideLayout;
    private int lineWidth = 20;
    private int offsetX = 0;
    private int offsetY = 0;
    private int lastValue = 0;
    private int currentIndex = -1;
    private static int MAX_STEP = 25;
    private static int BASE_STEP = 20;
    private static int STEP_COUNT = 20;
    private static int STEP_GAP = 5;
    /**
     * Computed once at class initialisation from the two values above: 25 - 5 = 20.
     */
    private static int STEP_RANGE = MAX_STEP - STEP_GAP;
    private float progress = 0;
    private int maxValue = 30;
    Context context;
    private Object lock = new Object();
    private boolean drawing = false;

    public DrawingSurface(Context context) {
        super(context);
        this.context = context;

        init();
    }

    public DrawingSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }


    /**
     * Shared by both constructors: registers this view as its own holder callback and makes the
     * surface transparent and drawn above the window, so content beneath shows through wherever
     * nothing is painted.
     */
    private void init() {
        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);
        setBackgroundColor(0x00000000);
        setZOrderOnTop(true);
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);

    }


    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    /**
     * Runs on each size change, including the first after creation, and rebuilds the offscreen
     * bitmap at the new width and height, discarding anything drawn into the previous one.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            this.width = width;
            this.height = height;
            canvas = new Canvas();
            // ARGB_8888 keeps an alpha channel, so the cleared bitmap stays fully transparent when
            // copied onto the surface.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            canvas.drawColor(0x00000000);
            Canvas canvas2;
            Paint paint;
            try {
                paint = new Paint();
                // lockCanvas returns null when the surface is not valid; the NullPointerException
                // from the next line is then caught and printed below, and nothing is posted.
                canvas2 = surfaceHolder.lockCanvas(null);
                // CLEAR mode wipes the surface's previous frame to transparent before the bitmap
                // is copied on.
                canvas2.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                canvas2.drawBitmap(bitmap, 0, 0, paint);
                if (surfaceHolder != null)
                    surfaceHolder.unlockCanvasAndPost(canvas2);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {

        }

    }

    /**
     * Only stores the reference; GameScoring passes its animation layout here.
     */
    public final void setGuideLayout(LinearLayout guide) {
        this.guideLayout = guide;
    }



}
