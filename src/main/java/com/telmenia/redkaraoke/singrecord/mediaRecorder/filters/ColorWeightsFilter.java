/*
 * Recolors each pixel by a fixed 3x3 weight matrix applied to RGB, clamping channels at 1.0 and
 * keeping alpha. initialize() must run first to look up the uniform location, which
 * applyOverlayTexture() then fills on each call before the base class continues.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import android.opengl.GLES20;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;

public final class ColorWeightsFilter extends ShaderEffect {

    protected int weightsLocation;

    public ColorWeightsFilter(GlRenderer glRenderer) {
        super(glRenderer);
        buildFragmentShader(getFragmentShader());
    }

    @Override
    public final String getFragmentShader() {
		return
				"uniform mat3 uWeightsMatrix;\n" +
						"void main() {\n" +
						"  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
						"  vec3 color_new = min(uWeightsMatrix * color.rgb, 1.0);\n" +
						"  vec4 new_color = vec4(color_new.r, color_new.g, color_new.b, color.a);\n";
	}

    @Override
    public final void initialize() {
        super.initialize();
        weightsLocation = program.getUniformLocation("uWeightsMatrix");
    }

    @Override
    protected final void applyOverlayTexture() {
        // 3x3 weights applied to the RGB channels
        float[] mat_weights = new float[] {
                0.3930664f, 0.3491211f, 0.27197266f,
                0.76904297f, 0.68603516f, 0.53564453f,
                0.18896484f, 0.16796875f, 0.13085938f
        };
        // Column-major with no transpose, so red output is 0.393r + 0.769g + 0.189b; white gives
        // red 1.35, clamped to 1.0, and blue 0.94.
        GLES20.glUniformMatrix3fv(weightsLocation, 1, false, mat_weights, 0);
        super.applyOverlayTexture();
    }
}
