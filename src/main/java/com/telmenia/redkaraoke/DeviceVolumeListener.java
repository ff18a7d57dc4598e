/*
 * Sets the music stream volume from the device volume bar on each change, whether the user or code
 * moved the bar.
 */
package com.telmenia.redkaraoke;

import android.media.AudioManager;
import android.widget.SeekBar;

final class DeviceVolumeListener implements SeekBar.OnSeekBarChangeListener {
    final KaraokePlayer player;

    DeviceVolumeListener(KaraokePlayer param) {
		this.player = param;
	}

	/**
	 * The volume comes from volumeSlider, not from this bar's progress.
	 */
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.player.setProgress(progress);
        // KaraokePlayer.onCreate registers this listener on volumeSlider itself, so the value sent
        // is this bar's own progress, on the music stream's index scale set there.
        this.player.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.player.volumeSlider.getProgress(), AudioManager.FLAG_PLAY_SOUND);
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
