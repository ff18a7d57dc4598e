/*
 * Each run samples the video through a MediaMetadataRetriever at a clock position that advances by
 * one frame step and wraps at the end, scales the frame and hands a new buffer to the source.
 * stop() can be called from another thread to end the loop.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder.player;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Plays an effect video in a loop until stop(): takes its frames at 15 per second, scaled to width x height, and hands
 * each to the frame source as RGBA bytes.
 */
public final class VideoPlayer implements Runnable {
    /**
     * Integer division gives 66 ms, so the real rate is about 15.15 frames per second.
     */
    private static final long FRAME_MS = 1000 / 15;

    private final PendingFrameSource source;
    private final String path;
    private final int width;
    private final int height;
    /**
     * Volatile so the loop sees a stop() made on another thread.
     */
    private volatile boolean stopped;

    public VideoPlayer(PendingFrameSource source, String path, int width, int height) {
        this.source = source;
        this.path = path;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The metadata holds milliseconds; getFrameAtTime wants microseconds. Missing metadata
            // makes parseLong throw, which the catch below logs.
            long durationUs = Long.parseLong(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
            long timeUs = 0;
            // A zero duration ends playback at once and keeps the modulo below from dividing by
            // zero.
            while (!stopped && durationUs > 0) {
                long begin = SystemClock.uptimeMillis();
                Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
                if (frame != null) {
                    // Four bytes per pixel, for example 320 x 240 gives 307200 bytes; each frame
                    // gets a new buffer, so one already handed on is not rewritten here.
                    ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
                    Bitmap.createScaledBitmap(frame, width, height, true).copyPixelsToBuffer(pixels);
                    source.setPendingFrame(pixels);
                }
                // With a 200000 µs video the times run 0, 66000, 132000, 198000, then 264000 %
                // 200000 = 64000.
                timeUs = (timeUs + FRAME_MS * 1000) % durationUs;
                // Decoding time is subtracted; a frame that took over 66 ms gives no sleep.
                Thread.sleep(Math.max(0, FRAME_MS - (SystemClock.uptimeMillis() - begin)));
            }
        } catch (Exception e) {
            Log.e("VideoPlayer", "playback failed", e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Log.e("VideoPlayer", "release failed", e);
            }
        }
    }

    /**
     * The loop ends only after its current frame and sleep.
     */
    public void stop() {
        stopped = true;
    }
}
