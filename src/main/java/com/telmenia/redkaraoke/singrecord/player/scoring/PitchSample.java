package com.telmenia.redkaraoke.singrecord.player.scoring;

/**
 * One sung pitch of a ScoreSheet.
 */
public final class PitchSample {
    /**
     * No constructor sets it, so a new sample holds 0.
     */
    private int pitch;

    public final int getPitch() {
        return pitch;
    }
}
