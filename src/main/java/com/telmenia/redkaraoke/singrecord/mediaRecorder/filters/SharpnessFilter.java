package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;

/**
 * Sharpens: adds 1.5 times the difference between each pixel and the mean of its four neighbours.
 */
public final class SharpnessFilter extends ShaderEffect {

    // Frame size in pixels, written into the shader source when it is built.
    private float width;
    private float height;

    public SharpnessFilter(GlRenderer glRenderer, int width, int height) {
        super(glRenderer);
        this.width = width;
        this.height = height;
        buildFragmentShader(getFragmentShader());
    }

    @Override
    public final String getFragmentShader() {
        // The sizes are floats, so the source reads "1.0 / 1280.0", and GLSL ES has no implicit
        // int-to-float conversion. dx and dy are one pixel in texture coordinates.
        return "void main() {\n" +
                "  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
                "  vec2 dx = vec2(1.0 / " + width + ", 0.0);\n" +
                "  vec2 dy = vec2(0.0, 1.0 / " + height + ");\n" +
                "  vec3 blur = (texture2D(sTexture, vTextureCoord + dx).rgb + texture2D(sTexture, vTextureCoord - dx).rgb\n" +
                "      + texture2D(sTexture, vTextureCoord + dy).rgb + texture2D(sTexture, vTextureCoord - dy).rgb) * 0.25;\n" +
                "  vec4 new_color = vec4(color.rgb + (color.rgb - blur) * 1.5, color.a);\n";
    }
}
