/*
 * Contract for an audio capture source; start reports whether capture began.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder;

public interface AudioRecorder {
	public boolean start();

	public void stop();

	public long getElapsedTime();

	public void release();
}
