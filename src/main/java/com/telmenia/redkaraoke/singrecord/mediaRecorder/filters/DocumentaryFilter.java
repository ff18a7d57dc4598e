/*
 * Grey documentary effect with grain and darker corners; the frame size is written into the shader
 * source at construction.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;

/**
 * Documentary look: grey, with film grain per frame pixel and darker corners.
 */
public final class DocumentaryFilter extends ShaderEffect {

    // Frame size in pixels, written into the shader source when it is built.
    private float width;
    private float height;

    public DocumentaryFilter(GlRenderer glRenderer, int width, int height) {
        super(glRenderer);
        this.width = width;
        this.height = height;
        // Runs after the size is stored, because the source reads width and height.
        buildFragmentShader(getFragmentShader());
    }

    @Override
    public final String getFragmentShader() {
        // Grain is a value in [-0.5, 0.5) that stays fixed for each frame pixel, and it is scaled
        // to ±0.05. The darkening factor is 1 minus the squared distance from the centre: 1 at the
        // centre and 0.5 in a corner, where d is (0.5, 0.5).
        return "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
                "void main() {\n" +
                "  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
                "  vec2 pixel = floor(vTextureCoord * vec2(" + width + ", " + height + "));\n" +
                "  float grain = fract(sin(dot(pixel, vec2(12.9898, 78.233))) * 43758.5453) - 0.5;\n" +
                "  vec2 d = vTextureCoord - 0.5;\n" +
                "  float gray = (dot(color.rgb, W) + grain * 0.1) * (1.0 - dot(d, d));\n" +
                "  vec4 new_color = vec4(gray, gray, gray, color.a);\n";
    }
}
