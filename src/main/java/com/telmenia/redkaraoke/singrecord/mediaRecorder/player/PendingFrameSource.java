package com.telmenia.redkaraoke.singrecord.mediaRecorder.player;

import java.nio.ByteBuffer;

/**
 * Receives the newest frame a VideoPlayer decoded, as RGBA bytes.
 */
public interface PendingFrameSource {
    /**
     * Called on the player's thread about 15 times a second, each time with a newly allocated
     * direct buffer.
     */
    void setPendingFrame(ByteBuffer frame);
}
