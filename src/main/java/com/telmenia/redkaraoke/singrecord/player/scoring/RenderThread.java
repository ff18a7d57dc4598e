/*
 * Draws onto a TextViewAnimateSurface from a separate thread, polling two flags while running is
 * true. A pending text plays as twice as many frames as it has characters, each drawn by
 * drawMeasured and followed by a busy-wait, and the loop then restarts. A pending redraw posts a
 * drawAdvanced frame and then a frame with the result's label. Each frame locks the holder's
 * canvas, draws while holding the holder's monitor, then posts.
 */
package com.telmenia.redkaraoke.singrecord.player.scoring;

import android.graphics.Canvas;

public final class RenderThread extends Thread {
    private TextViewAnimateSurface surface;
    /**
     * Volatile so that a setRunning call from another thread is seen by the loop in run.
     */
    private volatile boolean running = false;
    private boolean redrawPending;
    private ScoreSheet result;
    private boolean firstFrame = true;
    private boolean textPending;
    private String text;
    private int duration;

    public RenderThread(TextViewAnimateSurface surface) {
        this.surface = surface;
    }

    @Override
    public final void run() {
        Canvas canvas;
        long nanoTime;
        long animationFrameInterval;

        while (running) {
            if (textPending) {
                textPending = false;

                synchronized (this) {
                    for (int i = 0; i < text.length() * 2; i++) {

                        canvas = surface.getHolder().lockCanvas();
                        if (canvas != null) {
                            synchronized (surface.getHolder()) {
                                surface.drawMeasured(canvas, text);
                            }
                            surface.getHolder().unlockCanvasAndPost(canvas);

                            // The interval is compared with System.nanoTime, so its unit is
                            // nanoseconds: duration 1000 with a three-letter text gives 1000 / 6 =
                            // 166 per frame. An empty text skips the loop, so no division by zero
                            // occurs.
                            animationFrameInterval = duration / (text.length() * 2);
                            nanoTime = System.nanoTime();
                            // busy-wait until the frame interval has elapsed
                            while (nanoTime + animationFrameInterval >= System.nanoTime()) ;
                        }

                    }
                }
                // the result is not redrawn in the same pass as the text animation
                continue;
            }

            if (redrawPending) {
                redrawPending = false;

                // firstFrame is cleared only once a label frame has actually been posted, so the
                // advanced frame is skipped until then.
                if (!firstFrame) {
                    canvas = surface.getHolder().lockCanvas();
                    if (canvas != null) {
                        synchronized (surface.getHolder()) {
                            surface.drawAdvanced(canvas);
                        }
                        surface.getHolder().unlockCanvasAndPost(canvas);
                    }
                }

                canvas = surface.getHolder().lockCanvas();
                if (canvas != null) {
                    synchronized (surface.getHolder()) {
                        surface.drawText(canvas, result.getLabel());
                    }
                    surface.getHolder().unlockCanvasAndPost(canvas);
                    firstFrame = false;
                }

            }
        }
    }

    public final boolean isRunning() {
        return running;
    }

    public final void setRunning(boolean isRunning) {
        running = isRunning;
    }

}
