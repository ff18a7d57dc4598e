/*
 * Cross-processing colour effect; its shader source is built once, in the constructor.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;

/**
 * Cross processing: steeper red and green curves, flat blue with lifted shadows.
 */
public final class CrossFilter extends ShaderEffect {

    public CrossFilter(GlRenderer glRenderer) {
        super(glRenderer);
        buildFragmentShader(getFragmentShader());
    }

    @Override
    public final String getFragmentShader() {
        // smoothstep maps red at or below 0.1 to 0 and red at or above 0.9 to 1, and keeps 0.5 at
        // 0.5; for blue, 0 becomes 0.15 and 1 becomes 0.85.
        return "void main() {\n" +
                "  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
                "  float R = smoothstep(0.1, 0.9, color.r);\n" +
                "  float G = smoothstep(0.05, 0.95, color.g);\n" +
                "  float B = color.b * 0.7 + 0.15;\n" +
                "  vec4 new_color = vec4(R, G, B, color.a);\n";
    }
}
