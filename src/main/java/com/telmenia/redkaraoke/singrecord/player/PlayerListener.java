package com.telmenia.redkaraoke.singrecord.player;

/**
 * Callbacks from a karaoke player. onPosition reports the total time and the current position.
 */
public interface PlayerListener {
    void onStart();
    void onResume();
    void onPause();
    void onStop();
    void onPosition(double totalTime, double currentPosition);
}
