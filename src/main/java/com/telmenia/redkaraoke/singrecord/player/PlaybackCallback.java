/*
 * Listener for prepared, finished and position-out-of-total progress events.
 */
package com.telmenia.redkaraoke.singrecord.player;

public interface PlaybackCallback {
    void onPrepared();

    void onFinished();

    void onProgress(long position, long total);
}
