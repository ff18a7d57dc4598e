/*
 * Holds a label and a list of pitch samples; two sheets are equal when the first sample of each
 * has the same pitch.
 */
package com.telmenia.redkaraoke.singrecord.player.scoring;

import java.util.ArrayList;

public final class ScoreSheet {
    private static final int[] scoreSteps = new int[] {
        0, 12, 24, 36, 48, 60, 72, 84, 96, 108, 120
    };
    private String label;
    private ArrayList<PitchSample> pitches;

    private int firstPitchScore() {
        // Throws on an empty list, so equals needs samples on both sides.
        return pitches.get(0).getPitch();
    }
    public final String getLabel() {
        return label;
    }

    @Override
    public final boolean equals(Object object) {
        return object != null && object instanceof ScoreSheet && ((ScoreSheet) object).firstPitchScore() == firstPitchScore();
    }
}
