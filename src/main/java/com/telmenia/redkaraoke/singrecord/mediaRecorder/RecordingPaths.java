/*
 * Builds the fixed temporary media paths under an "rkmedia" folder in external storage. baseDir is
 * computed once, when the class loads. Each getter creates the folder if it is missing, ignoring a
 * failed mkdirs, and then returns its path.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder;

import android.os.Environment;

import java.io.File;

public final class RecordingPaths {
	private final static String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/";

	public static String getTempVideoPath() {
		File file = new File(baseDir);
		if (!file.exists()) {
			file.mkdirs();
		}

		return baseDir + "rktmprcd.mp4";
	}

	public static String getTempAudioPath() {
		File file = new File(baseDir);
		if (!file.exists()) {
			file.mkdirs();
		}

		// MicAudioRecorder and WavCaptureWriter both write this same file.
		return baseDir + "rktmpaudiorcd.mp4";
	}

	public static String getTempFilePath() {
		File file = new File(baseDir);
		if (!file.exists()) {
			file.mkdirs();
		}

		return baseDir + "rktmp.mp4";
	}
}
