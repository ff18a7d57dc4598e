/*
 * Applies changes from the lyrics-screen volume slider: it stores the progress on the player and
 * sets the music stream volume to the slider's current progress, without playing a sound or
 * vibrating.
 */
package com.telmenia.redkaraoke;

import android.media.AudioManager;

import com.telmenia.helpers.VolumeListener;

final class LyricsVolumeSliderListener implements VolumeListener {
    final KaraokePlayer player;

    LyricsVolumeSliderListener(KaraokePlayer param) {
		player =param;
	}

	@Override
	public final void onVolumeChanged(int progress) {
    	this.player.setProgress(progress);
    	this.player.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.player.lyricsVolumeSlider
                .getProgress(), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }
}
