/*
 * Records microphone audio on whichever thread runs run(), and passes every buffer it reads to
 * each attached writer until stop() is called or a read fails. Writers can be attached and
 * detached from other threads while the loop runs: the list is copy-on-write, each writer is
 * opened before it joins the list, and it is closed after it leaves. The AudioRecord is built,
 * started and released inside run().
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import audio.io.wav.writer.AudioFileWriter;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Captures mono 16-bit PCM from the microphone with AudioRecord and hands each buffer to the attached writers until
 * stop(). The start listener gets the milliseconds from run() to the moment capture began.
 */
public final class CaptureTask implements Runnable {
    private final int sampleRate;
    private final int bufferSize;
    private final CopyOnWriteArrayList<AudioFileWriter> writers = new CopyOnWriteArrayList<AudioFileWriter>();
    private RecordStartListener recordStartListener;
    /**
     * Volatile so the loop sees the flag that stop() sets on another thread; the flag is checked
     * only between reads, so capture ends after the current read returns.
     */
    private volatile boolean stopped;

    public CaptureTask(int sampleRate, int bufferSize) {
        this.sampleRate = sampleRate;
        this.bufferSize = bufferSize;
    }

    public void setRecordStartListener(RecordStartListener listener) {
        recordStartListener = listener;
    }

    /**
     * Opens the writer for this capture's format and attaches it.
     */
    public void addWriter(AudioFileWriter writer) throws IOException {
        // The writer is opened before it is added, so the loop never writes to a writer that is
        // not open.
        writer.open(sampleRate, 1, 16);
        writers.add(writer);
    }

    /**
     * Detaches the writer and closes it, completing its file.
     */
    public void removeWriter(AudioFileWriter writer) {
        // The writer is closed only if it was attached, so removing it a second time does nothing.
        if (writers.remove(writer)) {
            try {
                writer.close();
            } catch (IOException e) {
                Log.e("CaptureTask", "close failed", e);
            }
        }
    }

    public void stop() {
        stopped = true;
    }

    @Override
    public void run() {
        // Taken before the AudioRecord is built, so the reported delay includes construction and
        // startRecording.
        long begin = System.currentTimeMillis();
        int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The internal buffer is at least the device minimum, even when bufferSize is smaller.
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, bufferSize));
        byte[] buffer = new byte[bufferSize];
        try {
            record.startRecording();
            if (recordStartListener != null) {
                recordStartListener.onRecordStarted(System.currentTimeMillis() - begin);
            }
            while (!stopped) {
                int read = record.read(buffer, 0, buffer.length);
                // A negative result is an error code; capture ends here, and record.stop() still
                // runs after the loop.
                if (read < 0) {
                    break;
                }
                for (AudioFileWriter writer : writers) {
                    writer.write(buffer, 0, read);
                }
            }
            record.stop();
        } catch (Exception e) {
            Log.e("CaptureTask", "capture failed", e);
        } finally {
            // Runs on every path, including a failed start.
            record.release();
        }
    }
}
