package com.telmenia.redkaraoke.singrecord.mediaRecorder;

import com.telmenia.redkaraoke.singrecord.player.scoring.GameScoring;

/**
 * Recorder of a scoring panel. The panel only creates it and asks nothing of it, so it holds no logic.
 */
public final class ScoreRecorder {
    /**
     * The scoring panel is not kept.
     */
    public ScoreRecorder(GameScoring scoring) {
    }
}
