/*
 * Posterizing effect; its fixed shader is built in the constructor.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;

/**
 * Reduces each channel to five levels: 0, 0.25, 0.5, 0.75 and 1.
 */
public final class PosterizeFilter extends ShaderEffect {

    public PosterizeFilter(GlRenderer glRenderer) {
        super(glRenderer);
        buildFragmentShader(getFragmentShader());
    }

    @Override
    public final String getFragmentShader() {
        // Rounds each channel to the nearest quarter: 0.3 gives floor(1.7) = 1, which is 0.25, and
        // 0.4 gives floor(2.1) = 2, which is 0.5.
        return "void main() {\n" +
                "  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
                "  vec4 new_color = vec4(floor(color.rgb * 4.0 + 0.5) / 4.0, color.a);\n";
    }
}
