package com.telmenia.redkaraoke.singrecord.mediaRecorder;

/**
 * Told when the camera recorder's effects change.
 */
public interface RecorderListener {
    void onUpdate();
}
