/*
 * Pass-through effect that draws a badge bitmap for the given activity and shader size each time
 * start is called; stop does nothing to undo it.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import android.app.Activity;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.Size;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;

public final class ListeningPassthroughFilter extends ShaderEffect implements RecordingListener{
	
	public ListeningPassthroughFilter(GlRenderer mGlRenderer) {
		super(mGlRenderer);

		buildFragmentShader( "void main() {\n" +
        "vec4 new_color = texture2D(sTexture, vTextureCoord);\n"
        );

	}

	@Override
	public String getFragmentShader() {
		return "void main() {\n" +
        "vec4 new_color = texture2D(sTexture, vTextureCoord);\n";
	}

	@Override
	public void start(Activity activity, Size mShaderSize) {
		// The badge is laid out for the shader size given in this call.
		drawBadgeBitmap(activity, mShaderSize);
	}

	@Override
	public void stop() {
	}

}
