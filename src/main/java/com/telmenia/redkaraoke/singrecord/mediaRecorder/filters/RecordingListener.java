package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import android.app.Activity;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.Size;

public interface RecordingListener {
    void stop();
    /**
     * True while loading; such listeners are skipped by ListenerHub.notifyListeners().
     */
    boolean isReady();
    void start(Activity activity, Size targetSize);
}
