package com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline;

/**
 * Listener the camera recorder hands to its pipeline; the recorder asks for no callbacks.
 */
public interface FrameListener {
}
