/*
 * Handles the stop button: it marks the player as backing out and, unless the player is in YouTube
 * mode, stops the playback controller.
 */
package com.telmenia.redkaraoke;

import android.view.View;

final class StopButtonListener implements View.OnClickListener {
    final KaraokePlayer player;

    StopButtonListener(KaraokePlayer param) {
		player = param;
	}

	public final void onClick(View v) {
        this.player.backPressed = true;
        if (!this.player.isYouTubeMode) {
            this.player.playbackController.stop();
        }
    }
}
