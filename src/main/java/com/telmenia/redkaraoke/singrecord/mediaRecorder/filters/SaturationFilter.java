/*
 * Saturation-boost effect; its fixed shader is built in the constructor.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;

/**
 * Moves each colour away from its luminance by 1.8, capped to 0-1.
 */
public final class SaturationFilter extends ShaderEffect {

    public SaturationFilter(GlRenderer glRenderer) {
        super(glRenderer);
        buildFragmentShader(getFragmentShader());
    }

    @Override
    public final String getFragmentShader() {
        // mix with a factor of 1.8 gives luminance + 1.8 × (colour − luminance). For example,
        // (0.8, 0.2, 0.2) has a luminance of about 0.33, so red becomes 1.18 and is clamped to 1,
        // while green and blue fall to about 0.10.
        return "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
                "void main() {\n" +
                "  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
                "  float luminance = dot(color.rgb, W);\n" +
                "  vec3 color_new = clamp(mix(vec3(luminance), color.rgb, 1.8), 0.0, 1.0);\n" +
                "  vec4 new_color = vec4(color_new, color.a);\n";
    }
}
