package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import android.app.Activity;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.engine.util.Size;

public interface RecordingListener {
    void stopEffect();
    /**
     * Listeners that return true are skipped by ListenerHub.notifyListeners().
     */
    boolean isBusy();
    void attachActivity(Activity activity, Size targetSize);
}
