/*
 * Starts a karaoke session by clearing songEnded, recording in AppSettings.headsetAudioActive
 * whether headset audio applies, and then taking one of two paths. For non-YouTube sessions,
 * uploadType 2 or 3 builds the AudioPlayer directly; any other uploadType first downloads the
 * backing track to a temp file on the calling thread. That path then starts the camera recorder
 * and, on success, plays audio and starts lyrics sync. YouTube sessions post their setup to the UI
 * thread, loading an embedded player in the WebView or starting the video view. A separate thread
 * may download pendingUrl while holding AppSettings.copyInProgress, which RecordingFinishRunnable
 * waits on.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.util.AppSettings;
import com.telmenia.redkaraoke.singrecord.util.AudioPlayer;

import java.io.File;
import java.io.IOException;

final class PlayerStartRunnable implements Runnable {
	final PlayerActivityFilter filter;

	PlayerStartRunnable(PlayerActivityFilter filter) {
		this.filter = filter;
	}

	public final void run() {
		filter.songEnded = false;
		
		// True only while recording and when at least one headset route is in use (plugged flag,
		// wired, A2DP or SCO); recording through the speaker alone gives false.
		AppSettings.headsetAudioActive = (filter.headsetPlugged || filter.audioManager.isWiredHeadsetOn() || filter.audioManager.isBluetoothA2dpOn() || filter.audioManager.isBluetoothScoOn()) && filter.isRecording;

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs only for YouTube sessions with headset audio active and uploadType other
				// than 2 or 3.
				if(filter.isYoutube && AppSettings.headsetAudioActive && filter.uploadType != 2 && filter.uploadType != 3) {
					new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmp" + filter.tempAudioFileName);
					try {
						// The flag brackets the download so RecordingFinishRunnable's wait loop
						// blocks until the file is written.
						AppSettings.copyInProgress = true;
						PlayerActivityFilter.downloadFile(filter.pendingUrl, Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmp" + filter.tempAudioFileName);
						AppSettings.copyInProgress = false;
					} catch(IOException e) {
						// Cleared on failure too; otherwise the finish loop would keep polling
						// until the activity is finishing.
						AppSettings.copyInProgress = false;
						e.printStackTrace();
						Crashlytics.logException(e);
					}
				}
			}
		}).start();

		boolean recorderStarted = false;
		// This branch runs on whatever thread calls run(), so the download below blocks that
		// thread; dialogs are posted to the UI thread.
		if (!filter.isYoutube) {
			// The same temp path the download writes to, later read by the AudioPlayer.
			String audioPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmp" + filter.tempAudioFileName;
			if(filter.uploadType != 2 && filter.uploadType != 3) {
				try {
					// A failed download shows the recording error and Cancel closes the player.
					PlayerActivityFilter.downloadFile(filter.songInfo.downloadUrl, Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmp" + filter.tempAudioFileName);
				} catch (Exception e) {
					e.printStackTrace();
					Crashlytics.logException(e);
					filter.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (filter.loadingDialog != null)
								filter.loadingDialog.dismiss();
							AlertDialog alertDialog = (new android.app.AlertDialog.Builder(filter.activity)).create();
							alertDialog.setTitle(filter.activity.getString(R.string.recordingerror));
							alertDialog.setButton(filter.activity.getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int which) {
									filter.finish();
								}
							});
							if (!filter.activity.isFinishing())
								alertDialog.show();
						}
					});
					// Returning skips creating the player and starting the recorder; the posted
					// runnable dismisses the loading dialog instead.
					return;
				}
				Log.e("time1", String.valueOf(System.currentTimeMillis()));
				filter.audioPlayer = new AudioPlayer(audioPath, (byte)0);
				Log.e("time2", String.valueOf(System.currentTimeMillis()));

			} else if (filter.isDuet) {
				// A duet with uploadType 2 or 3 takes its audio from the video view.
				filter.audioPlayer = new AudioPlayer(filter.videoView);
			} else {
				// No download happens here, so the file at audioPath must already exist.
				filter.audioPlayer = new AudioPlayer(audioPath);
			}

			try {
				// An exception is treated like a false return: recorderStarted stays false.
				recorderStarted = filter.cameraRecorder.startRecording();
				Log.e("time3", String.valueOf(System.currentTimeMillis()));
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}

			// On failure the user picks between singing without recording (OK plays audio and
			// starts lyrics sync) and Cancel, which finishes the player.
			if(!recorderStarted)
				filter.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog alertDialog;
						alertDialog = (new android.app.AlertDialog.Builder(filter.activity)).create();
						alertDialog.setTitle(filter.activity.getString(R.string.recordingerror));
						alertDialog.setButton("OK", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								filter.audioPlayer.play();
								Log.e("time4", String.valueOf(System.currentTimeMillis()));
								PlayerActivityFilter.startLyricsSync(filter);
							}
						});
						alertDialog.setButton2(filter.activity.getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								filter.finish();
							}
						});
						if (!filter.activity.isFinishing())
							alertDialog.show();
					}
				});
			else {
				filter.audioPlayer.play();
				Log.e("time4", String.valueOf(System.currentTimeMillis()));
				PlayerActivityFilter.startLyricsSync(filter);
			}

			// Reached on both outcomes; in the failure case the dialog is posted, so the loading
			// dialog is dismissed before the user answers.
			if (filter.loadingDialog != null)
				filter.loadingDialog.dismiss();
			// Scheduled 5000 ms after start; the YouTube video-view path below does the same.
			filter.clickHandler.postDelayed(filter.resetClickRunnable, 5000);
		} else {

			filter.activity.runOnUiThread(new Runnable() {
				public void run() {

					// uploadType 2 or 3 plays the local video view; any other value loads YouTube
					// in the WebView.
					if(filter.uploadType != 2 && filter.uploadType != 3) {
						WebSettings webSettings = filter.webView.getSettings();
						webSettings.setJavaScriptEnabled(true);
						webSettings.setPluginState(WebSettings.PluginState.ON);
						// API 10 and below use VideoChromeClient.
						if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
							filter.webView.setWebChromeClient(filter.new VideoChromeClient());
						} else {
							filter.webView.setWebChromeClient(new WebChromeClient());
						}

						// The setter exists from API 17; turning it off lets the embedded player
						// start without a tap.
						if(Build.VERSION.SDK_INT >= 17) {
							webSettings.setMediaPlaybackRequiresUserGesture(false);
						}

						// Page JavaScript reaches this object under the name "Android".
						filter.webView.addJavascriptInterface(filter.new RedditTVHDJavascriptInterface(filter.activity), "Android");

						// Tapping the video toggles recording between paused and running
						filter.webView.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event)
							{
								// Acts only on phones while recording, on finger lift: VU meter
								// state 1 pauses and state 0 resumes. Returning true consumes
								// every touch, so the page itself never receives taps.
								if (!filter.isTablet && filter.isRecording && event.getAction() == MotionEvent.ACTION_UP) {
									if(filter.vuMeter.getState() == 1)
										filter.vuMeter.pause();
									else if(filter.vuMeter.getState() == 0)
										filter.vuMeter.resume();
								}
								return true;
							}
						});

						webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
						webSettings.setUseWideViewPort(true);
						webSettings.setLoadWithOverviewMode(true);

						webSettings.setDomStorageEnabled(true);
						filter.webView.setWebViewClient(filter.new PassThroughWebViewClient());
						// The youtube.com base URL gives the generated HTML that origin for
						// resolving the embedded player.
						filter.webView.loadDataWithBaseURL("https://www.youtube.com", PlayerActivityFilter.buildYoutubeHtml(filter.cachedLyrics), "text/html", "utf-8", null);
					} else {

						// An existing start time is kept; RecordingFinishRunnable subtracts it
						// from playEndTime for the duration.
						if(filter.playStartTime == 0)
							filter.playStartTime = System.currentTimeMillis();
						filter.videoView.start();

						boolean recorderStarted = false;

						try {
							recorderStarted = filter.cameraRecorder.startRecording();
						} catch (Exception e) {
							e.printStackTrace();
							Crashlytics.logException(e);
						}

						// Here OK does nothing, so the video keeps playing without recording;
						// Cancel finishes the player.
						if(!recorderStarted)
							filter.activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									AlertDialog alertDialog;
									alertDialog = (new android.app.AlertDialog.Builder(filter.activity)).create();
									alertDialog.setTitle(filter.activity.getString(R.string.recordingerror));
									alertDialog.setButton("OK", new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int which) {
										}
									});
									alertDialog.setButton2(filter.activity.getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int which) {
											filter.finish();
										}
									});
									if (!filter.activity.isFinishing())
										alertDialog.show();
								}
							});

						if (filter.loadingDialog != null)
							filter.loadingDialog.dismiss();
						filter.clickHandler.postDelayed(filter.resetClickRunnable, 5000);
					}
				}
			});
	
		}
	}
}
