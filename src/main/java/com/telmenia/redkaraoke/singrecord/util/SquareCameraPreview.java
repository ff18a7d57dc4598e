/*
 * A SurfaceView for a camera preview that sizes itself to a 4:3 aspect ratio, focuses where a
 * single finger lifts, and zooms one step per pinch callback. Every touch event goes to a
 * ScaleGestureDetector first. ACTION_DOWN records the tap point, a second finger cancels autofocus
 * and turns the gesture into a pinch, and ACTION_UP turns the recorded point into a focus area.
 * Focusing runs only while canFocus is true, and zooming and the autofocus cancel are skipped
 * while camera is null.
 */
package com.telmenia.redkaraoke.singrecord.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.AutoFocusCallback;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides a Camera Preview.
 */

public class SquareCameraPreview extends SurfaceView {

    public static final String TAG = SquareCameraPreview.class.getSimpleName();

    /**
     * -1 means no pointer is being tracked; it is set on ACTION_DOWN and reset on up or cancel.
     */
    private int activePointerId = -1;
    /**
     * Holds the pinch scale factor truncated to an int, which onScale reads as 1 to zoom in and 0
     * to zoom out.
     */
    private int zoomDirection = 1;
    private int maxZoom;
    private float touchX, touchY;
    private boolean isTouching;
    private boolean canFocus;
    private Area focusArea;
    private ArrayList<Area> focusAreas;
    private ScaleGestureDetector scaleDetector;
    private Camera camera;

    public SquareCameraPreview(final Context context) {
        super(context);
        initialize(context);
    }

    public SquareCameraPreview(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public SquareCameraPreview(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(final Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // Weight 1000 is the highest the camera API accepts. The list holds this one Area, so
        // setting its rect in place changes what setFocusAreas receives.
        focusArea = new Area(new Rect(), 1000);
        focusAreas = new ArrayList<>();
        focusAreas.add(focusArea);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In portrait at 1080x1920, 1080 is not above 1920 * 0.75 = 1440, so height becomes
        // (int)(1080 / 0.75 + 0.5) = 1440, giving 1080x1440.
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);

        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Keep a 4:3 aspect ratio
        if (isPortrait) {
            if (width > height * 0.75) {
                width = (int) (height * 0.75 + 0.5);
            } else {
                height = (int) (width / 0.75 + 0.5);
            }
        } else {
            // In landscape at 1920x1080, 1080 is not above 1440, so width becomes (int)(1080 /
            // 0.75 + 0.5) = 1440, giving 1440x1080.
            if (height > width * 0.75) {
                height = (int) (width * 0.75 + 0.5);
            } else {
                width = (int) (height / 0.75 + 0.5);
            }
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        /**
         * Handle focus and zoom on getTouchedView.
         */
        scaleDetector.onTouchEvent(ev);

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                // Marks a single-finger tap; ACTION_POINTER_DOWN clears it, so releasing after a
                // pinch never triggers focus.
                isTouching = true;
                touchX = x;
                touchY = y;
                // Save the ID of this pointer
                activePointerId = ev.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                if (camera != null) {
                    camera.cancelAutoFocus();
                }
                isTouching = false;
                break;
            case MotionEvent.ACTION_UP: {
                if (isTouching && canFocus) {
                    final Camera.Parameters parameters = camera.getParameters();
                    boolean isValidFocusArea = false;

                    final float x = touchX;
                    final float y = touchY;
                    // The focus rectangle is a 100 px square centered on the recorded touch point.
                    final int touchMajor = 100;

                    final int touchMinor = touchMajor;

                    final Rect touchRect = new Rect((int) (x - touchMajor / 2), (int) (y - touchMinor / 2), (int) (x + touchMajor / 2), (int) (y + touchMinor / 2));
                    // Accepts the square only if every edge lies within -1000 to 1000: a touch at
                    // (300, 400) gives (250, 350, 350, 450) and is used, while a touch at (980,
                    // 200) gives a right edge of 1030 and is dropped.
                    if (touchRect.left < -1000 || touchRect.right > 1000 || touchRect.top < -1000 || touchRect.bottom > 1000 || touchRect.left > 1000 || touchRect.right < -1000 || touchRect.top > 1000 || touchRect.bottom < -1000) {
                        isValidFocusArea = false;
                    } else {
                        isValidFocusArea = true;
                        focusArea.rect.set(touchRect);
                    }

                    if (isValidFocusArea) {
                        final List<String> supportedFocusModes = parameters.getSupportedFocusModes();
                        // The areas and auto focus mode are applied only when the camera lists
                        // auto focus; otherwise the parameters are left unchanged.
                        if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            Log.d(TAG, focusAreas.size() + "");
                            parameters.setFocusAreas(focusAreas);
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                            camera.setParameters(parameters);
                            // The callback ignores whether focus succeeded.
                            camera.autoFocus(new AutoFocusCallback() {

                                @Override
                                public void onAutoFocus(boolean arg0, Camera arg1) {
                                }
                            });
                        }
                    }
                }
                activePointerId = -1;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                break;

        }
        // Returning true consumes every event, so this view keeps receiving the rest of each
        // gesture.
        return true;
    } // touch ends

    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(final ScaleGestureDetector detector) {

            /**
             * Zoom on pinch
             */
            zoomDirection = (int) detector.getScaleFactor();

            if (camera == null) {
                return true;
            }
            final Camera.Parameters params = camera.getParameters();

            int zoom = params.getZoom();
            if (zoomDirection == 1) {
                // Zoom moves one step per callback and stays within 0 to maxZoom.
                if (zoom < maxZoom) {
                    zoom++;
                }
            } else if (zoomDirection == 0) {
                if (zoom > 0) {
                    zoom--;
                }
            }
            params.setZoom(zoom);
            camera.setParameters(params);
            return true;
        }
    }
}
