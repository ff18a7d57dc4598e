/*
 * A worker-thread loop that highlights the current lyric line while local audio plays, then tears
 * down playback or recording once the audio stops. It waits for the audio player to start and
 * records the start time. Every 250 ms it reads the play position, moves through player.lyricLines
 * to the last line that is due, splices player.htmlColorSpan into player.lyricsHtml at that line,
 * trims back to an earlier marker, and posts the text to lyricsView on the UI thread. After the
 * last line it polls every 500 ms until playback ends or stopRequested is set, and in YouTube mode
 * it skips straight to teardown. Teardown runs on the UI thread, registers a play when needed, and
 * stops the audio and the camera.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.singrecord.player.KaraokeInfoLoader;
import com.telmenia.redkaraoke.singrecord.util.LyricLine;

/**
 * Runnable that displays the lyrics in sync while the video is playing
 */
final class LyricsSyncRunnable implements Runnable {
	/**
	 * The activity whose fields this class reads and writes directly, shared with the UI thread
	 * and the other runnables.
	 */
	final PlayerActivity player;

	LyricsSyncRunnable(PlayerActivity aThis) {
		player = aThis;
	}

	@Override
	public final void run() {
		// If the song doesn't have lyrics
		int listSize = player.lyricLines != null ? player.lyricLines.size()
				: 0;
		// Index of the next lyric line not yet shown; it only moves forward across polls.
		int topLy = 0;

		// Release unused variables
		System.gc();

		Log.e("time5", String.valueOf(System.currentTimeMillis()));

		// Wait for audio/video to start playing
		if (!player.youtubeMode)
			while (!player.audioPlayer.isPlaying()) {
				// stopRequested ends the wait early, so a stop before playback begins does not
				// keep this thread polling.
				if (player.stopRequested)
					break;
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
					Crashlytics.logException(e);
				}
			}

		Log.e("time6", String.valueOf(System.currentTimeMillis()));

		// Record start time
		if (player.playStartTime == 0)
			player.playStartTime = System.currentTimeMillis();

		// Sync lyrics and add lyrics color when not in Youtube mode
		if(!player.youtubeMode) {
			// Set once every lyric line has been passed, so the loop drops into the slower 500 ms
			// wait below.
			boolean ok = false;
			while (player.audioPlayer.isPlaying()) {
				if (ok)
					break;
				if (player.stopRequested) {
					break;
				}
				int k = player.audioPlayer.getPosition();

				// Mark the song once 30 seconds have been played
				if (!player.ended && k >= 30000)
					player.ended = true;

				LyricLine lyricLine = null;
				// Moves topLy past every line whose startTime is at or before position k, and
				// lyricLine ends as the last such line, or null if none came due in this poll.
				// Example: startTimes 0, 4000 and 9000 with k = 5000, starting from topLy 0, leave
				// topLy at 2 and pick the 4000 line.
				while (topLy < listSize) {
					if (player.stopRequested) {
						break;
					}
					LyricLine ly = player.lyricLines.get(topLy);
					if (ly.startTime <= k) {
						topLy++;
						lyricLine = ly;
					} else {
						break;
					}
				}
				if (lyricLine != null) {
					int index = lyricLine.displayLength;
					player.tempLyrics = player.lyricsHtml.substring(0, index) + player.htmlColorSpan
							+ player.lyricsHtml.substring(index);
					int topIndex = -1;
					// Looks back for up to three earlier <!--JB--> markers, moving index nine
					// characters before each one found. If no marker lies before index, the whole
					// spliced text is trimmed and posted at once and the search stops.
					for (int ci = 0; ci < 3; ci++) {
						if (player.stopRequested) {
							break;
						}
						if (index > 0) {
							topIndex = player.tempLyrics.substring(0, index)
									.lastIndexOf("<!--JB-->");
							if (topIndex >= 0) {
								index = topIndex - 9;
							} else {
								player.tempLyrics = PlayerActivity
										.trimLyrics(player.tempLyrics);
								player.pendingUrl = player.htmlPrefix + player.tempLyrics
										+ player.htmlSuffix;
								// The posted Runnable reads the pendingUrl field when it runs, not
								// when it is posted.
								player.activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										player.lyricsView.setText(
												Html.fromHtml(player.pendingUrl),
												TextView.BufferType.SPANNABLE);
									}
								});
								break;
							}
						}
					}
					// When a marker lies before the line, the text is cut to start just after that
					// nine-character marker, which drops the earlier lines from the view;
					// otherwise the whole spliced text is trimmed and shown.
					if (topIndex > 0 && topIndex < lyricLine.displayLength) {
						player.tempLyrics = PlayerActivity.trimLyrics(player.tempLyrics
								.substring(topIndex + 9));
						player.pendingUrl = player.htmlPrefix + player.tempLyrics
								+ player.htmlSuffix;
						player.activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								player.lyricsView.setText(Html.fromHtml(player.pendingUrl),
										TextView.BufferType.SPANNABLE);
							}
						});
					} else {
						player.tempLyrics = PlayerActivity
								.trimLyrics(player.tempLyrics);
						player.pendingUrl = player.htmlPrefix + player.tempLyrics
								+ player.htmlSuffix;
						player.activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								player.lyricsView.setText(
										Html.fromHtml(player.pendingUrl),
										TextView.BufferType.SPANNABLE);
							}
						});
					}
				}
				try {
					Thread.sleep(250);
				} catch (Exception e) {
					e.printStackTrace();
					Crashlytics.logException(e);
				}
				// With no lyrics listSize is 0, so this ends the sync loop after its first poll.
				if (topLy >= listSize) {
					ok = true;
				}
			}
			// Keeps the thread alive until playback stops, so the teardown below runs at the end
			// of the song.
			while (player.audioPlayer.isPlaying()) {
				if (player.stopRequested) {
					break;
				}

				try {
					Thread.sleep(500);
				} catch (Exception e) {
					e.printStackTrace();
					Crashlytics.logException(e);
				}
			}
		}

		// Release unused variables
		System.gc();

		// Run in the UI thread to access UI and finish activity
		player.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Stop audio and camera
				if (player.recording) {
					// Upload to the server once 30 seconds have been played
					if(player.ended) {
						// The play is registered on a new thread because this block runs on the UI
						// thread; ended is cleared afterwards so the same play is not registered
						// again.
						try {
							Thread thread = new Thread(new Runnable() {
								@Override
								public void run() {
									KaraokeInfoLoader karaokeInfoLoader = new KaraokeInfoLoader();
									// Upload types 2 and 3, or recorded audio, register a duet
									// play, and everything else registers a normal play.
									if(player.uploadType == 2 || player.uploadType == 3 || player.recordedAudio)
										karaokeInfoLoader.registerDuetPlay(player.song.id);
									else
										karaokeInfoLoader.registerPlay(player.song.id);
									player.ended = false;
								}
							});
							thread.start();
						} catch(Exception e) {
							e.printStackTrace();
							Crashlytics.logException(e);
						}
					}

					// Both branches call finishRecording; only when the track is not ready are the
					// audio player and camera also stopped here.
					if (player.trackReady) {
						player.finishRecording();
					} else {
						player.finishRecording();
						if (player.audioPlayer != null)
							player.audioPlayer.stop();

						if (player.camera != null) {
							player.camera.stopPreview();
							player.camera.release();
							// The camera is released, then the activity drops its reference
							// to it.
							player.camera = null;
						}
					}
				} else {
					// When not recording, audio and camera are released first, and the recording
					// is finished only if the track was ready.
					if (player.audioPlayer != null)
						player.audioPlayer.stop();

					if (player.camera != null) {
						player.camera.stopPreview();
						player.camera.release();
						player.camera = null;
					}

					if (player.trackReady) {
						player.finishRecording();
					}
				}

				// Release unused variables
				System.gc();
			}
		});
	}
}
