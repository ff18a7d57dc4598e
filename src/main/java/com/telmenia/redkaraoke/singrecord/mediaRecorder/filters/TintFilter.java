/*
 * Warm tint effect; its fixed shader is built in the constructor.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;

/**
 * Half the colour is replaced by the luminance tinted warm (1.0, 0.8, 0.6).
 */
public final class TintFilter extends ShaderEffect {

    public TintFilter(GlRenderer glRenderer) {
        super(glRenderer);
        buildFragmentShader(getFragmentShader());
    }

    @Override
    public final String getFragmentShader() {
        // The weights in W add up to 1, so white keeps a luminance of 1, is tinted to (1.0, 0.8,
        // 0.6), and mixing half and half gives (1.0, 0.9, 0.8).
        return "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
                "void main() {\n" +
                "  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
                "  vec3 tinted = dot(color.rgb, W) * vec3(1.0, 0.8, 0.6);\n" +
                "  vec4 new_color = vec4(mix(color.rgb, tinted, 0.5), color.a);\n";
    }
}
