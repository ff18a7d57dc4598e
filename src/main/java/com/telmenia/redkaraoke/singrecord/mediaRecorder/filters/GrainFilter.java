package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;

/**
 * Film grain: adds a fixed noise of up to 0.075 per frame pixel to each channel.
 */
public final class GrainFilter extends ShaderEffect {

    // Frame size in pixels, written into the shader source when it is built.
    private float width;
    private float height;

    public GrainFilter(GlRenderer glRenderer, int width, int height) {
        super(glRenderer);
        this.width = width;
        this.height = height;
        buildFragmentShader(getFragmentShader());
    }

    @Override
    public final String getFragmentShader() {
        // floor gives one noise value per frame pixel, the same every frame; -0.5 to 0.5 times
        // 0.15 is at most ±0.075.
        return "void main() {\n" +
                "  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
                "  vec2 pixel = floor(vTextureCoord * vec2(" + width + ", " + height + "));\n" +
                "  float grain = fract(sin(dot(pixel, vec2(12.9898, 78.233))) * 43758.5453) - 0.5;\n" +
                "  vec4 new_color = vec4(color.rgb + grain * 0.15, color.a);\n";
    }
}
