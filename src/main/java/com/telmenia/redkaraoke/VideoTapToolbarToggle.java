/*
 * Toggles the player's toolbar when the video area is tapped. Hiding the toolbar lets the lyrics
 * and video layout fill the screen. Showing it places the layout back above the toolbar and resets
 * the lyrics volume slider to the current music-stream volume.
 */
package com.telmenia.redkaraoke;

import android.media.AudioManager;
import android.view.View;
import android.widget.RelativeLayout;

final class VideoTapToolbarToggle implements View.OnClickListener {
    final KaraokePlayer player;

    VideoTapToolbarToggle(KaraokePlayer param) {
		player = param;
	}

	public final void onClick(View view) {
        View LinearLayoutToolBar = this.player.findViewById(R.id.LinearLayoutToolBar);
        View RelativeLyricsVideoLayout = this.player.findViewById(R.id.RelativeLyricsVideoLayout);
        RelativeLayout.LayoutParams params;
        // The toolbar is set INVISIBLE rather than GONE, so it still holds its place in the
        // layout.
        if (LinearLayoutToolBar.getVisibility() == View.VISIBLE) {
            LinearLayoutToolBar.setVisibility(View.INVISIBLE);
            // New layout params replace the old ones entirely, so the ABOVE rule from the shown
            // state is dropped.
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Tied to view id 1, so the lyrics fill the space.
            params.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
            RelativeLyricsVideoLayout.setLayoutParams(params);
            return;
        } else {
            LinearLayoutToolBar.setVisibility(View.VISIBLE);
            // The slider is resynced whenever the toolbar reappears.
            this.player.lyricsVolumeSlider.setProgress(this.player.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            // Fresh params here likewise drop the ALIGN_BOTTOM rule that was added when the
            // toolbar was hidden.
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // ABOVE keeps the lyrics clear of the toolbar.
            params.addRule(RelativeLayout.ABOVE, R.id.LinearLayoutToolBar);
            RelativeLyricsVideoLayout.setLayoutParams(params);
            return;
        }
    }
}
