/*
 * Builds a GLSL fragment program that replaces each colour channel with one minus its value (0.2
 * becomes 0.8) and keeps alpha. The constructor passes the text to buildFragmentShader, and
 * getFragmentShader returns the same text.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;

public final class InvertFilter extends ShaderEffect {
	
	public InvertFilter(GlRenderer inputFilter) {
		super(inputFilter);

		// Dividing by 1.0 leaves each value unchanged.
		String invertString =
			"void main() {\n" +
			"  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
		    "  float R = (1.0 - color.r) / 1.0;\n" +
		    "  float G = (1.0 - color.g) / 1.0;\n" +
		    "  float B = (1.0 - color.b) / 1.0;\n" +
		    "  vec4 new_color = vec4(R, G, B, color.a);\n";
		buildFragmentShader(invertString);
	}
	
	@Override
	public final String getFragmentShader() {
		return 
		"void main() {\n" +
		"  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
	    "  float R = (1.0 - color.r) / 1.0;\n" +
	    "  float G = (1.0 - color.g) / 1.0;\n" +
	    "  float B = (1.0 - color.b) / 1.0;\n" +
	    "  vec4 new_color = vec4(R, G, B, color.a);\n";
	}
}
