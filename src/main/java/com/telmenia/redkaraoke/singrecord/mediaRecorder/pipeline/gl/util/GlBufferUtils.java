package com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.util;

/**
 * Geometry of the full-view quad every effect draws.
 */
public final class GlBufferUtils {
    /**
     * Four vertices for a triangle strip, each x, y, z and then u, v: 20 floats, 80 bytes.
     */
    private static final float[] VERTEX_DATA = {
            -1f, -1f, 0f, 0f, 0f,
            1f, -1f, 0f, 1f, 0f,
            -1f, 1f, 0f, 0f, 1f,
            1f, 1f, 0f, 1f, 1f,
    };

    public static float[] getVertexData() {
        // Returns the shared array itself, so callers must not write to it.
        return VERTEX_DATA;
    }
}
