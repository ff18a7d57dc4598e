/*
 * Records the singer to an MPEG-4 file on external storage. startMonitor opens the microphone with
 * an AudioRecord at 44.1 kHz, mono, 16-bit PCM, and starts it. stopMonitor stops and releases that
 * AudioRecord. startRecording builds a MediaRecorder for AAC microphone audio and, when
 * cameraEnabled, H.264 video from the given camera. stop ends and releases the MediaRecorder.
 * stopRecording also clears isRecording and locks the camera again.
 */
package com.telmenia.redkaraoke.singrecord.util;

import android.app.Activity;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Records the singer for the player screen: the microphone, plus the camera when it is on, into
 * path + "rcd.mp4" (with video) or path + "audiorcd.mp4" under external storage. Before the
 * recording the microphone is held open by a level monitor.
 */
public final class AudioRecorder {
    public boolean isRecording;
    private final String path;
    private Activity activity;
    private AudioRecord monitor;
    private MediaRecorder recorder;

    public AudioRecorder(String path) {
        this.path = path;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void startMonitor() {
        // getMinBufferSize returns the smallest buffer in bytes that these rate, channel and
        // encoding settings allow, so the monitor uses no more memory than it needs.
        int size = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        monitor = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size);
        monitor.startRecording();
    }

    public void stopMonitor() {
        if (monitor != null) {
            monitor.stop();
            monitor.release();
            monitor = null;
        }
    }

    public boolean startRecording(Camera camera, SurfaceHolder holder, int cameraIndex, int rotation,
                                  boolean cameraEnabled, int width, int height) throws IOException {
        recorder = new MediaRecorder();
        if (cameraEnabled) {
            // The camera must be unlocked before setCamera so MediaRecorder can use it.
            // stopRecording locks it again once the recording is over.
            camera.unlock();
            recorder.setCamera(camera);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        }
        // MediaRecorder needs its sources set before the output format, and its encoders and sizes
        // after it. Any other order throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        if (cameraEnabled) {
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(width, height);
            // The rotation, in degrees, is only written as a hint in the file's metadata. The
            // frames themselves are not turned.
            recorder.setOrientationHint(rotation);
            recorder.setPreviewDisplay(holder.getSurface());
        }
        // The path is joined straight onto the storage root with no separator added. A path of
        // "/songs/" with the camera on gives "<root>/songs/rcd.mp4", so path must begin and end
        // with a separator.
        recorder.setOutputFile(Environment.getExternalStorageDirectory().getAbsolutePath() + path
                + (cameraEnabled ? "rcd.mp4" : "audiorcd.mp4"));
        recorder.prepare();
        recorder.start();
        // isRecording is set only after start succeeds. If prepare or start throws, the exception
        // leaves the method and isRecording keeps its old value.
        isRecording = true;
        return true;
    }

    /** Ends the recording, if one runs; isRecording stays set until stopRecording. */
    public void stop() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }

    public void stopRecording(Camera camera) {
        stop();
        isRecording = false;
        // The camera is null when only audio was recorded, so there is nothing to lock.
        if (camera != null) {
            camera.lock();
        }
    }
}
