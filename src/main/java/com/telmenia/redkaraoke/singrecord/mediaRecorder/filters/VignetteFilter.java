package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;

/**
 * Darkens towards the corners on a round shape that follows the frame aspect: full colour within 0.3 of the
 * centre, black at 0.75.
 */
public final class VignetteFilter extends ShaderEffect {

    // Frame size in pixels, written into the shader source when it is built.
    private float width;
    private float height;

    public VignetteFilter(GlRenderer glRenderer, int width, int height) {
        super(glRenderer);
        this.width = width;
        this.height = height;
        buildFragmentShader(getFragmentShader());
    }

    @Override
    public final String getFragmentShader() {
        // Dividing by the longer side gives 1 on that axis, so equal distances are equal on
        // screen. A 1280×720 corner lies about 0.57 out and keeps about a third of its colour.
        return "void main() {\n" +
                "  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
                "  vec2 d = (vTextureCoord - 0.5) * vec2(" + width / Math.max(width, height) + ", " + height / Math.max(width, height) + ");\n" +
                "  vec4 new_color = vec4(color.rgb * (1.0 - smoothstep(0.3, 0.75, length(d))), color.a);\n";
    }
}
