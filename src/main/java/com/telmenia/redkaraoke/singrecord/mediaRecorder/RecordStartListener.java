package com.telmenia.redkaraoke.singrecord.mediaRecorder;

/**
 * Callback for the moment audio capture actually begins.
 */
public interface RecordStartListener {
    /**
     * Receives the recording start time.
     * @param time the recording start time
     */
    void onRecordStarted(long time);
}
