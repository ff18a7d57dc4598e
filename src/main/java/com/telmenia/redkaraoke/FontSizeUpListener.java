/*
 * Makes the lyrics one step larger on each tap, up to a size of 26. Lyrics of type 11 are drawn 8
 * units larger, as handleMessage draws them.
 */
package com.telmenia.redkaraoke;

import android.view.View;

final class FontSizeUpListener implements View.OnClickListener {
    final KaraokePlayer player;

    FontSizeUpListener(KaraokePlayer param) {
		player = param;
	}

	public final void onClick(View view) {
        // Example: size 25, scale 1 and another type give a new size of 26 and a text size of 26;
        // at size 26 the tap is ignored.
        if (this.player.lyricsFontSize < 26.0f) {
            if (this.player.karaokeInfo.lyricsType == 11) {
                this.player.lyricsFontSize += 1.0f;
                this.player.lyricsView.setTextSize(this.player.lyricsFontScale * this.player.lyricsFontSize + 8.0f);
                return;
            }
            this.player.lyricsFontSize += 1.0f;
            this.player.lyricsView.setTextSize(this.player.lyricsFontScale * this.player.lyricsFontSize);
        }
    }
}
