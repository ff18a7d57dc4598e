/*
 * Records microphone audio to the shared temporary audio path with MediaRecorder, and reports how
 * long setup took to a PlaybackSyncListener. start() builds, configures, prepares and starts the
 * recorder in one call. stop() stops and releases the recorder and drops the listener.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import com.telmenia.redkaraoke.singrecord.player.HeadphoneReceiver;
import com.telmenia.redkaraoke.singrecord.player.PlaybackSyncListener;

import java.io.File;
import java.io.IOException;

public final class MicAudioRecorder implements AudioRecorder {

    private boolean started = false;
    private MediaRecorder recorder;
    private PlaybackSyncListener listener;
    private long startTime;
    private File outputFile;
    private boolean running;

    public MicAudioRecorder(PlaybackSyncListener listener) {
        this.listener = listener;

        this.running = false;
        startTime = 0;
        running = true;
    }

    @Override
    public boolean start() {
        // Holds the wall-clock time only until the recorder has started; it then becomes the setup
        // delay.
        startTime = System.currentTimeMillis();
        recorder = new MediaRecorder();

        // Uses the headset microphone when one is connected, otherwise the CAMCORDER source.
        if (HeadphoneReceiver.isMicConnected()) {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        } else {
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        }

        // The profile values size the AAC stream. On API 8 and below they are not used, and AMR-NB
        // is written instead.
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);

        if (Integer.valueOf(Build.VERSION.SDK) > 8) {
            if (profile == null) {
                // Falls back to camera 0's high-quality profile when the default one is null.
                profile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_HIGH);
            }

            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioEncodingBitRate(profile.audioBitRate);
            recorder.setAudioSamplingRate(profile.audioSampleRate);
        } else {
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        }

        outputFile = new File(RecordingPaths.getTempAudioPath());
        outputFile.getParentFile().mkdirs();

        recorder.setOutputFile(outputFile.getAbsolutePath());

        boolean result;
        try {
            recorder.prepare();
            recorder.start();

            //RECORD START
            startTime = System.currentTimeMillis() - startTime;
            if (listener != null) {
                listener.onRecordingStarted(startTime);
            }

            started = true;
            Log.d("Voice Recorder", "started recording to " + outputFile.getAbsolutePath());
            Log.d("Sincro", "Record Start: " + startTime);
            result = true;
        } catch (IOException e) {
            Log.e("Voice Recorder", "prepare() failed " + e.getMessage());
            result = false;
        }

        return result;
    }

    @Override
    public void stop() {
        // Any failure in stop or release still drops the recorder reference; release is still
        // attempted in that case.
        try {
            recorder.stop();
            recorder.release();
            recorder = null;
        } catch (final Exception e) {
            if (recorder != null) {
                recorder.release();
            }
            recorder = null;
        }

        // The listener is dropped here, so a later start() notifies no one.
        listener = null;
    }

    @Override
    public long getElapsedTime() {
        return startTime;
    }

    @Override
    public void release() {
        listener = null;
    }

}
