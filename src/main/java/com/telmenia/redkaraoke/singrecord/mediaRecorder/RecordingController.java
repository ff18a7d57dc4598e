/*
 * Camera-side recording contract, implemented by CameraRecorder and driven by RecorderWrapper. It
 * covers frame selection and configuration, starting and stopping encoding, resume and pause,
 * frame lists and release. startRecording reports whether encoding started.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder;

import android.app.Activity;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;

import java.util.ArrayList;

public interface RecordingController {
	void selectFrame(Activity a, int id);

	void configure(Activity a, int selectedFrame, int savedFrame);

	boolean startRecording();

	void stopRecording();

	void resume(Activity a);

	void pause(Activity a);

	boolean isRecording();

	int getSelectedIndex();

	int getSavedIndex();

	ArrayList<ShaderEffect> getCameraFrames();

	ArrayList<ShaderEffect> getFrameOverlays();

	void release();
}
