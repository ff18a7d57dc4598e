/*
 * Completes a session by waiting for any background copy, registering long YouTube plays with
 * KaraokeInfoLoader, then opening EditRecordingActivity on the UI thread with the upload type,
 * camera state and play duration before finishing the player.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.singrecord.player.KaraokeInfoLoader;
import com.telmenia.redkaraoke.singrecord.edit.EditRecordingActivity;
import com.telmenia.redkaraoke.singrecord.util.AppSettings;

final class RecordingFinishRunnable implements Runnable {
	final PlayerActivityFilter filter;

	RecordingFinishRunnable(PlayerActivityFilter playeractivityfilter) {
		filter = playeractivityfilter;
	}

	public final void run() {
		// Polls every 100 ms and gives up once the activity is finishing; an interrupt is logged
		// and polling continues.
		while(AppSettings.copyInProgress && !filter.activity.isFinishing()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
		}

		// Only YouTube sessions longer than 30000 ms are registered, as duet plays for uploadType
		// 2 or 3 or when lyrics loaded.
		if (filter.playEndTime - filter.playStartTime > 30000 && filter.isYoutube) {
			try {
				if (filter.uploadType == 2 || filter.uploadType == 3 || filter.lyricsLoaded) {
					KaraokeInfoLoader.registerDuetPlay(filter.songInfo.id);
				} else {
					KaraokeInfoLoader.registerPlay(filter.songInfo.id);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
		}

		filter.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(filter.activity, EditRecordingActivity.class);
				intent.putExtra("iTypeUploading", filter.uploadType);
				// Camera state is read when the runnable runs on the UI thread, not when this
				// method started.
				intent.putExtra("bIsCameraActive", filter.cameraRecorder.isRecording());
				// Duration in milliseconds, e.g. start 1000 and end 46000 give 45000.
				intent.putExtra("lTimeMusic", filter.playEndTime - filter.playStartTime);
				intent.putExtra("withFilter", true);
				filter.activity.startActivity(intent);
				filter.finish();
			}
		});

		// Runs on the calling thread, possibly before the posted runnable has started the edit
		// screen.
		if (filter.loadingDialog != null)
			filter.loadingDialog.dismiss();
	}
}
