/*
 * Connects a CaptureTask to a WAV file writer. The constructor deletes the old temporary audio
 * file, opens it for PCM writing, and registers the start listener and the writer on the task.
 * startCapture runs the task on a new thread, and stopCapture detaches the writer and then stops
 * the task.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder;

import audio.io.wav.format.SampleFormat;
import audio.io.wav.writer.AudioFileWriter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;

public final class WavCaptureWriter {
    private CaptureTask captureTask;
    private AudioFileWriter writer;

    public WavCaptureWriter(RecordStartListener listener) {
        captureTask = AudioRecorderFactory.createRecorder(2048);

        String tempFilePath = RecordingPaths.getTempAudioPath();

        File file = new File(tempFilePath);

        if (file.exists()) {
            file.delete();
        }

        SampleFormat config = new SampleFormat(SampleFormat.Encoding.PCM,
                ByteOrder.BIG_ENDIAN.equals(ByteOrder.nativeOrder()));
        File destinationFile = new File(tempFilePath);
        // The start listener is set first, so the caller is told of the start even when the file
        // cannot be opened.
        captureTask.setRecordStartListener(listener);
        try {
            // If the file cannot be opened, writer stays null and no writer is added to the task.
            RandomAccessFile raf = new RandomAccessFile(destinationFile, "rw");
            writer = new AudioFileWriter(config, raf);
            captureTask.addWriter(writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void startCapture() {
        // Each call starts a new thread running the same task.
        new Thread(captureTask, "Audio Thread").start();
    }

    public void stopCapture() {
        // The writer is detached before the task is stopped.
        captureTask.removeWriter(writer);
        captureTask.stop();
    }
}
