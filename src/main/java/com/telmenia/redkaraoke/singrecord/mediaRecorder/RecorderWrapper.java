/*
 * Pairs a CameraRecorder, created and prepared in the constructor, with an optional microphone
 * recorder behind the RecorderControl and RecorderFrameControls interfaces. Frame selection,
 * configure, resume and pause go straight to the camera side. start, stop and release drive both
 * sides, always touching audio first. Elapsed time comes only from the audio side and is 0 without
 * it.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;
import com.telmenia.redkaraoke.singrecord.player.PlaybackSyncListener;

import java.util.ArrayList;

public final class RecorderWrapper implements RecorderFrameControls, RecorderControl {
	private RecordingController controller;
	private AudioRecorder audioRecorder;

	public RecorderWrapper(Activity a, FrameLayout fl, ImageView iv, PlaybackSyncListener p, String extension) {
		super();
		// prepare exists only on CameraRecorder, hence the cast from the interface type. A null
		// extension makes the switch below throw NullPointerException.
		controller = new CameraRecorder();
		((CameraRecorder) this.controller).prepare(a, fl, iv, p);

		// Only "m4a" makes an audio recorder; for "wav" or any other value audioRecorder stays
		// null and only the camera is driven.
		switch (extension) {
			case "wav":
				break;
			case "m4a":
				this.audioRecorder = new MicAudioRecorder(p);
				break;
		}
	}

	@Override
	public boolean start() {
		boolean result = true;
		// Audio starts in both branches, but camera encoding starts only while the camera is not
		// paused. The camera's result is ignored, so the return value reflects audio alone and is
		// true when there is no audio recorder.
		if (controller.isRecording()) {
			result = audioRecorder == null || audioRecorder.start();
			controller.startRecording();
		} else {
			result = audioRecorder == null || audioRecorder.start();
		}
		return result;
	}

	@Override
	public void configure(Activity a, int selectedFrame, int savedFrame) {
		controller.configure(a, selectedFrame, savedFrame);
	}

	@Override
	public void stop() {
		// Audio stops before the camera, which also releases the camera.
		if (audioRecorder != null) audioRecorder.stop();
		controller.stopRecording();
	}

	@Override
	public void release() {
		// Audio is released before the camera-side teardown.
		if (audioRecorder != null) audioRecorder.release();
		controller.release();
	}

	@Override
	public void resume(Activity a) {
		controller.resume(a);
	}

	@Override
	public void pause(Activity a) {
		controller.pause(a);
	}

	@Override
	public boolean isRecording() {
		return controller.isRecording();
	}

	@Override
	public void selectFrame(Activity a, int id) {
		controller.selectFrame(a, id);
	}

	@Override
	public int getSelectedIndex() {
		return controller.getSelectedIndex();
	}

	@Override
	public int getSavedIndex() {
		return controller.getSavedIndex();
	}

	@Override
	public ArrayList<ShaderEffect> getCameraFrames() {
		return controller.getCameraFrames();
	}

	@Override
	public ArrayList<ShaderEffect> getFrameOverlays() {
		return controller.getFrameOverlays();
	}

	@Override
	public long getElapsedTime() {
		return audioRecorder != null ? audioRecorder.getElapsedTime() : 0;
	}
}
