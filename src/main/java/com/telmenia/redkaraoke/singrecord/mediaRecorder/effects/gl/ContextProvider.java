/*
 * Creates one GlRenderer on first use and shares it with all callers; the lock makes concurrent
 * first calls get the same instance.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;

/**
 * The GL renderer all effects draw through.
 */
public final class ContextProvider {
    private static GlRenderer instance;

    public static synchronized GlRenderer getInstance() {
        if (instance == null) {
            instance = new GlRenderer();
        }
        return instance;
    }
}
