package com.telmenia.redkaraoke.singrecord.mediaRecorder;

/**
 * Makes the microphone capture tasks: 44.1 kHz mono 16-bit PCM.
 */
public final class AudioRecorderFactory {
    /**
     * 44100 samples per second of 16-bit mono come to 88200 bytes per second.
     */
    private static final int SAMPLE_RATE = 44100;

    /**
     * @param bufferSize bytes read from the microphone at a time
     */
    public static CaptureTask createRecorder(int bufferSize) {
        return new CaptureTask(SAMPLE_RATE, bufferSize);
    }
}
