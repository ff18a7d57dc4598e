package com.telmenia.redkaraoke;

import com.telmenia.helpers.VolumeListener;

final class KaraokePlayer$6 implements VolumeListener {
    final KaraokePlayer player;

    KaraokePlayer$6(KaraokePlayer param) {
		player =param;
	}

	@Override
	public final void onVolumeChanged(int progress) {
    	this.player.setProgress(progress);
    	this.player.audioManager.setStreamVolume(3, this.player.lyricsVolumeSlider
                .getProgress(), 8);
    }
}
