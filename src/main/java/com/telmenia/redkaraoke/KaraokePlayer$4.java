package com.telmenia.redkaraoke;

import android.view.View;
import android.widget.RelativeLayout;

final class KaraokePlayer$4 implements View.OnClickListener {
    final KaraokePlayer player;

    KaraokePlayer$4(KaraokePlayer param) {
		player = param;
	}

	public final void onClick(View view) {
        // Toggles the toolbar and sets the lyrics/video layout to match.
        View LinearLayoutToolBar = this.player.findViewById(R.id.LinearLayoutToolBar);
        View RelativeLyricsVideoLayout = this.player.findViewById(R.id.RelativeLyricsVideoLayout);
        RelativeLayout.LayoutParams params;
        // 0 is View.VISIBLE and 4 is View.INVISIBLE.
        if (LinearLayoutToolBar.getVisibility() == 0) {
            LinearLayoutToolBar.setVisibility(4);
            params = new RelativeLayout.LayoutParams(-1, -1);
            // Rule 8 is ALIGN_BOTTOM, tied to view id 1, so the lyrics fill the space.
            params.addRule(8, 1);
            RelativeLyricsVideoLayout.setLayoutParams(params);
            return;
        } else {
            LinearLayoutToolBar.setVisibility(0);
            // Stream 3 is STREAM_MUSIC; the slider is resynced whenever the toolbar reappears.
            this.player.lyricsVolumeSlider.setProgress(this.player.audioManager.getStreamVolume(3));
            params = new RelativeLayout.LayoutParams(-1, -1);
            // Rule 2 is ABOVE, which keeps the lyrics clear of the toolbar.
            params.addRule(2, R.id.LinearLayoutToolBar);
            RelativeLyricsVideoLayout.setLayoutParams(params);
            return;
        }
    }
}
