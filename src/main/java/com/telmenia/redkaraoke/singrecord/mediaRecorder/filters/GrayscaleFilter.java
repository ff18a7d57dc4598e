/*
 * Produces grayscale with the same shader as the desaturate filter: each of R, G and B becomes
 * their unweighted average, alpha kept.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;

public final class GrayscaleFilter extends ShaderEffect {

    public GrayscaleFilter(GlRenderer glRenderer) {
        super(glRenderer);
        buildFragmentShader(getFragmentShader());
    }

    @Override
    public final String getFragmentShader() {
        // For a pixel (0.9, 0.6, 0.3) the mean is 0.6, so the output is (0.6, 0.6, 0.6) with the
        // original alpha.
        return  "void main() {\n" +
                "  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
                "  float R = (color.r + color.g + color.b) / 3.0;\n" +
                "  float G = (color.r + color.g + color.b) / 3.0;\n" +
                "  float B = (color.r + color.g + color.b) / 3.0;\n" +
                "  vec4 new_color = vec4(R, G, B, color.a);\n";
    }
}
