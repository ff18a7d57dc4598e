/*
 * Effect whose shader copies each texel of sTexture at vTextureCoord unchanged into new_color; it
 * keeps no state and has no start or stop handling.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;

public final class PassthroughFilter extends ShaderEffect {	
	public  PassthroughFilter(GlRenderer mGlRenderer) {

		super(mGlRenderer);

		buildFragmentShader(
				"void main() {\n" +
				"  vec4 new_color = texture2D(sTexture, vTextureCoord);\n"
		);
	}

	@Override
	public String getFragmentShader() {
		return "void main() {\n" +
				"  vec4 new_color = texture2D(sTexture, vTextureCoord);\n";
	}		
}
