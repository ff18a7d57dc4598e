/*
 * Raises contrast by stretching every channel, alpha included, away from 0.5 by a factor of 2
 * written into the shader source.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;

public final class ContrastFilter extends ShaderEffect {

    private float contrast = 2.f;

    public ContrastFilter(GlRenderer glRenderer) {
        super(glRenderer);
        buildFragmentShader(getFragmentShader());
    }

    @Override
    public final String getFragmentShader() {
        // Subtracting 0.5 first makes mid-gray the fixed point: 0.7 becomes 0.9 and 0.3 becomes
        // 0.1, while 0.8 reaches 1.1.
        return  " float contrast;\n" +
                "void main() {\n" +
                "  contrast ="+ contrast +";\n" +
                "  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
                "  color -= 0.5;\n" +
                "  color *= contrast;\n" +
                "  color += 0.5;\n" +
                "  vec4 new_color = color ;\n"
                ;
    }
}
