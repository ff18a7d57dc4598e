package com.telmenia.redkaraoke.singrecord.player;

/**
 * Callbacks of a camera recording: the camera (its preview or its effects) is ready, recording started the given
 * milliseconds after it was asked for, or the user cancelled after a failed start. Each does nothing by default, so a
 * caller implements the ones it needs.
 */
public interface PlaybackSyncListener {
    default void onCameraReady() {
    }

    default void onRecordingStarted(long startTime) {
    }

    default void onCancelled() {
    }
}
