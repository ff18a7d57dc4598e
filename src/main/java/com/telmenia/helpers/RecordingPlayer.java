package com.telmenia.helpers;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.view.SurfaceHolder;

import com.telmenia.redkaraoke.singrecord.util.AppLog;

/**
 * Plays one recording (a local file or a URL), on a surface for video, or shifted by a number of
 * semitones. stop() rewinds, so play() starts it again.
 */
public class RecordingPlayer {
	/** The screen that plays the recording. */
	public Object owner;
	private final MediaPlayer player = new MediaPlayer();
	private boolean ready, paused;

	public RecordingPlayer(String path) {
		this(path, null, 0);
	}

	public RecordingPlayer(String path, SurfaceHolder display) {
		this(path, display, 0);
	}

	public RecordingPlayer(String path, int tone) {
		this(path, null, tone);
	}

	private RecordingPlayer(String path, SurfaceHolder display, int tone) {
		try {
			player.setDataSource(path);
			if (display != null)
				player.setDisplay(display);
			player.prepare();
			ready = true;
			if (tone != 0 && Build.VERSION.SDK_INT >= 23)
			{
				player.setPlaybackParams(new PlaybackParams().setPitch((float) Math.pow(2, tone / 12.0)));
				player.pause();
			}
		} catch (Exception e) {
			AppLog.error("RecordingPlayer", "Cannot play " + path, e);
		}
	}

	public void play() {
		if (ready) {
			player.start();
			paused = false;
		}
	}

	public void pause() {
		if (isPlaying()) {
			player.pause();
			paused = true;
		}
	}

	public void stop() {
		if (ready) {
			if (player.isPlaying())
				player.pause();
			player.seekTo(0);
			paused = false;
		}
	}

	public void release() {
		ready = false;
		player.release();
	}

	public boolean isPlaying() {
		return ready && player.isPlaying();
	}

	public boolean isPaused() {
		return paused;
	}

	public int getPosition() {
		return ready ? player.getCurrentPosition() : 0;
	}
}
