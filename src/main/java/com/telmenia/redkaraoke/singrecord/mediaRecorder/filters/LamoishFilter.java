package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;

/**
 * Lomo look: saturation 1.4 and contrast 1.3, with a vignette that follows the frame aspect.
 */
public final class LamoishFilter extends ShaderEffect {

    // Frame size in pixels, written into the shader source when it is built.
    private float width;
    private float height;

    public LamoishFilter(GlRenderer glRenderer, int width, int height) {
        super(glRenderer);
        this.width = width;
        this.height = height;
        buildFragmentShader(getFragmentShader());
    }

    @Override
    public final String getFragmentShader() {
        // mix with 1.4 pushes colours past their grey. Contrast pivots on 0.5, so 0.8 becomes
        // 0.89. For 1280×720 the aspect factors are (1.0, 0.5625).
        return "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
                "void main() {\n" +
                "  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
                "  vec3 c = mix(vec3(dot(color.rgb, W)), color.rgb, 1.4);\n" +
                "  c = (c - 0.5) * 1.3 + 0.5;\n" +
                "  vec2 d = (vTextureCoord - 0.5) * vec2(" + width / Math.max(width, height) + ", " + height / Math.max(width, height) + ");\n" +
                "  vec4 new_color = vec4(c * (1.0 - smoothstep(0.2, 0.8, length(d))), color.a);\n";
    }
}
