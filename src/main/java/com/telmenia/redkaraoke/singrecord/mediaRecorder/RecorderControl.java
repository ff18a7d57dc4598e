/*
 * Lifecycle calls a screen uses to drive recording: resume, configure, start, stop, pause and
 * release, plus state and elapsed-time queries.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder;

import android.app.Activity;

public interface RecorderControl {
    void resume(Activity a);
    void configure(Activity a, int selectedFrame, int savedFrame);
    boolean start();
    void stop();
    void pause(Activity a);
    void release();
    boolean isRecording();
    long getElapsedTime();
}
