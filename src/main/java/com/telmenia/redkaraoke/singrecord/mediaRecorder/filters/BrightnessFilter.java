/*
 * Brightens each pixel by multiplying all four channels by 1.5, a value built into the shader
 * source.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;

public final class BrightnessFilter extends ShaderEffect {

    private float brightness = 1.5f;

    public BrightnessFilter(GlRenderer glRenderer) {
        super(glRenderer);
        buildFragmentShader(getFragmentShader());
    }

    @Override
    public final String getFragmentShader() {
        // Java writes the float as text, so 0.4 becomes 0.6 and any channel above about 0.67
        // passes 1.0.
        return   "float brightness ;\n" +
                "void main() {\n" +
                "  brightness ="+ brightness +";\n" +
                "  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
                "vec4 new_color = brightness * color;"
                ;
    }
}
