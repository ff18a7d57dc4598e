package com.telmenia.redkaraoke.singrecord.player;

/**
 * Callbacks from a karaoke player. onPosition reports the current position and the total time, in
 * milliseconds.
 */
public interface PlayerListener {
    void onStart();
    void onResume();
    void onPause();
    void onStop();
    void onPosition(double currentPosition, double totalTime);
}
