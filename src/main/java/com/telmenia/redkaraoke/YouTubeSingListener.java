/*
 * Switches the player to singing over the song's YouTube version. This happens only for songs
 * marked isYouTube 1. It sets the global login flag from the network state, puts the player into
 * YouTube mode with audio-only saving, then starts video playback or plain playback.
 */
package com.telmenia.redkaraoke;

import android.view.View;

import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.NetworkUtils;

final class YouTubeSingListener implements View.OnClickListener {
    final KaraokePlayer player;

    YouTubeSingListener(KaraokePlayer param) {
		player = param;
	}

	public final void onClick(View v) {
        // Any other isYouTube value makes the tap do nothing.
        if (this.player.karaokeInfo.isYouTube == 1) {
            if (NetworkUtils.isNetworkAvailable( this.player.activity ) )
            {
                AppConfig.loginRequired = false;
            }
            else
            {
                AppConfig.loginRequired = true;
            }
            this.player.isYouTubeMode = true;
            this.player.youTubeVideoId = this.player.karaokeInfo.youTubeVideoId;
            this.player.youTubeTitle = this.player.karaokeInfo.youTubeTitle;
            this.player.saveAudioOnly = true;
            // Video playback needs mounted external storage and is not used in thirty-second mode.
            // In either of those cases startPlayback runs instead.
            if ( KaraokePlayer.isExternalStorageMounted() && !this.player.isThirtySecondMode) {
                this.player.videoStartPlay();
            } else {
                this.player.startPlayback();
            }
        }
    }
}
