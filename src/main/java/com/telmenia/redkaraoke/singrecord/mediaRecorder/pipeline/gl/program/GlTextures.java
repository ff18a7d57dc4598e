package com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program;

import android.opengl.GLES11Ext;

/**
 * Texture targets the effects draw from; camera frames arrive as external OES textures.
 */
public final class GlTextures {
    /**
     * The bound texture must be sampled with samplerExternalOES, not sampler2D.
     */
    public static final int GL_TEXTURE_EXTERNAL_OES = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
}
