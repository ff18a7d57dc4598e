package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import android.graphics.Color;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;

/**
 * Shows the frame's luminance in one colour, e.g. green for a night-vision look; alpha is kept.
 */
public final class ColorOverlayFilter extends ShaderEffect {

    // The overlay colour as an Android ARGB int; its alpha is not used.
    private int color;

    public ColorOverlayFilter(GlRenderer glRenderer, int color) {
        super(glRenderer);
        this.color = color;
        buildFragmentShader(getFragmentShader());
    }

    @Override
    public final String getFragmentShader() {
        // Each channel is scaled to 0-1, so 0xFF00FF00 gives vec3(0.0, 1.0, 0.0), and a luminance
        // of 0.5 then yields (0, 0.5, 0).
        String overlay = "vec3(" + Color.red(color) / 255f + ", " + Color.green(color) / 255f + ", "
                + Color.blue(color) / 255f + ")";
        return "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
                "void main() {\n" +
                "  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
                "  vec4 new_color = vec4(dot(color.rgb, W) * " + overlay + ", color.a);\n";
    }
}
