/*
 * Turns each pixel gray by replacing red, green and blue with their plain average, leaving alpha
 * untouched.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;

public final class DesaturateFilter extends ShaderEffect {

    public DesaturateFilter(GlRenderer glRenderer) {
        super(glRenderer);
        buildFragmentShader(getFragmentShader());
    }

    @Override
    public final String getFragmentShader() {
        // An unweighted mean, so pure red (1,0,0) and pure green both become 0.333 gray; all three
        // lines compute the same value.
        return  "void main() {\n" +
                "  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
                "  float R = (color.r + color.g + color.b) / 3.0;\n" +
                "  float G = (color.r + color.g + color.b) / 3.0;\n" +
                "  float B = (color.r + color.g + color.b) / 3.0;\n" +
                "  vec4 new_color = vec4(R, G, B, color.a);\n";
    }
}
