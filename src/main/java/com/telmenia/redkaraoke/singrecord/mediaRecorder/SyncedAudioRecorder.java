/*
 * Records audio through a WavCaptureWriter and forwards the capture start time to the
 * PlaybackSyncListener. Creating an instance builds the writer, which deletes and reopens the
 * temporary audio file at once. start() launches capture at most once, and stop() ends it and
 * drops the writer.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder;

import android.util.Log;

import com.telmenia.redkaraoke.singrecord.player.PlaybackSyncListener;

public final class SyncedAudioRecorder implements AudioRecorder {
    private PlaybackSyncListener listener;
    private long last_start_time;

    private boolean ready = false;

    private WavCaptureWriter writer;
    private boolean started = false;

    public SyncedAudioRecorder(PlaybackSyncListener listener) {
        this.listener = listener;
        // The callback dereferences the listener, and release() clears that listener.
        this.writer = new WavCaptureWriter(new RecordStartListener() {

            @Override
            public void onRecordStarted(long time) {
                SyncedAudioRecorder.this.listener.onRecordingStarted(time);
                last_start_time = time;
                Log.d("Sincro", "Record Start: " + time);

            }
        });

        this.ready = true;
    }

    @Override
    public boolean start() {
        boolean result;

        // A second call returns false without starting another capture.
        if (!started) {
            writer.startCapture();
            started = true;

            result = true;
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public void stop() {
        if (started) {
            try {
                if (writer != null) {
                    writer.stopCapture();
                }
            } catch (RuntimeException run) {
            } catch (Exception ex) {

            }

            writer = null;
        }

        started = false;
    }

    @Override
    public long getElapsedTime() {
        // Returns the time passed by the start callback, or 0 until the callback has run.
        return last_start_time;
    }

    @Override
    public void release() {
        listener = null;
    }
}
