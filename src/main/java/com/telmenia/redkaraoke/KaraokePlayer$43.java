package com.telmenia.redkaraoke;

import android.widget.SeekBar;

final class KaraokePlayer$43 implements SeekBar.OnSeekBarChangeListener {
    final KaraokePlayer player;

    KaraokePlayer$43(KaraokePlayer param) {
		this.player = param;
	}

	/**
	 * Stream 3 is STREAM_MUSIC and flag 4 plays a sound. The volume comes from volumeSlider, not
	 * from this bar's progress.
	 */
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.player.setProgress(progress);
        this.player.audioManager.setStreamVolume(3, this.player.volumeSlider.getProgress(), 4);
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
