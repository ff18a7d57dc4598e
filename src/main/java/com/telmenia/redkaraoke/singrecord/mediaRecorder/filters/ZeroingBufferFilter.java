/*
 * Buffer filter that, while enabled, overwrites a buffer with zeros; getSource returns the stored
 * source.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.EffectSource;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.video.render.RenderSource;

import java.nio.ByteBuffer;

public final class ZeroingBufferFilter extends BufferFilter {
	
	boolean enabled;

	private EffectSource source;

	@Override
	public final void clearBuffer(ByteBuffer buffer) {
		
		if(enabled){
			buffer.rewind();
			// array() needs an accessible backing array, and writing from position 0 covers that
			// whole array.
			buffer.put(new byte[buffer.array().length]);
		}

	}





	@Override
	public RenderSource getSource() {
		return source;
	}
	
}
