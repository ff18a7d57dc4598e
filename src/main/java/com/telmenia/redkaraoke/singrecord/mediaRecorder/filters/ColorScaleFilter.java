package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;

/**
 * This filter shifts the color balance: red and blue are moved in opposite directions.
 */
public final class ColorScaleFilter extends ShaderEffect {

    // The amount of red and blue to shift.
    // Mapped to a scale of -1.0 to 1.0 by 2 * intensity - 1 (0.5 meaning no change)
    private float intensity;

    public ColorScaleFilter(GlRenderer glRenderer, float intensity) {
        super(glRenderer);
        this.intensity = intensity;
        buildFragmentShader(getFragmentShader());
    }

    @Override
    public final String getFragmentShader() {
        // The scale is written into the shader source when it is built. For example, intensity
        // 0.75 gives a scale of 0.5, and 0.5 gives 0.0.
        String scale_line = "scale = " + (2.f * intensity - 1.f) + ";\n";
        // The c*(1-c)*scale term is zero at 0 and 1, so extremes stay put. For example, red 0.5
        // with scale 0.5 becomes 0.625. Green gets a quarter boost only for positive scale. Any
        // channel above 1 scales all three down together, which keeps the hue.
        return " float scale;\n" +
                "void main() {\n" +
                scale_line +
                "  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
                "  vec3 color_new = color.rgb;\n" +
                "  color_new.r = color.r + color.r * ( 1.0 - color.r) * scale;\n" +
                "  color_new.b = color.b - color.b * ( 1.0 - color.b) * scale;\n" +
                "  if (scale > 0.0) { \n" +
                "    color_new.g = color.g + color.g * ( 1.0 - color.g) * scale * 0.25;\n" +
                "  }\n" +
                "  float max_value = max(color_new.r, max(color_new.g, color_new.b));\n" +
                "  if (max_value > 1.0) { \n" +
                "     color_new /= max_value;\n" +
                "  } \n" +
                "vec4 new_color = vec4(color_new.r,color_new.g,color_new.b,color.a);";
    }
}
