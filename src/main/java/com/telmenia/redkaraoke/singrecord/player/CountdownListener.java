package com.telmenia.redkaraoke.singrecord.player;

/**
 * Told by FragmentCounter when its countdown before singing has run out.
 */
public interface CountdownListener {
    void onCountdownFinished();
}
