package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;

/**
 * Fill light: a gamma of 0.7 lifts the shadows and mid-tones, e.g. 0.25 becomes about 0.38; white stays white.
 */
public final class LightFilter extends ShaderEffect {

    public LightFilter(GlRenderer glRenderer) {
        super(glRenderer);
        buildFragmentShader(getFragmentShader());
    }

    @Override
    public final String getFragmentShader() {
        // pow keeps 0 and 1 fixed, so only the values in between are lifted.
        return "void main() {\n" +
                "  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
                "  vec4 new_color = vec4(pow(color.rgb, vec3(0.7)), color.a);\n";
    }
}
