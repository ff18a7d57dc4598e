/*
 * Makes the lyrics one step smaller on each tap, down to a size of 20. Lyrics of type 11 are drawn
 * 8 units larger, as handleMessage draws them.
 */
package com.telmenia.redkaraoke;

import android.view.View;

final class FontSizeDownListener implements View.OnClickListener {
    final KaraokePlayer player;

    FontSizeDownListener(KaraokePlayer param) {
		player = param;
	}

	public final void onClick(View view) {
        // Example: size 21, scale 1 and type 11 give a new size of 20 and a text size of 28; at
        // size 20 the tap is ignored.
        if (this.player.lyricsFontSize > 20.0f) {
            if (this.player.karaokeInfo.lyricsType == 11) {
                this.player.lyricsFontSize -= 1.0f;
                this.player.lyricsView.setTextSize(this.player.lyricsFontScale * this.player.lyricsFontSize + 8.0f);
                return;
            }
            this.player.lyricsFontSize -= 1.0f;
            this.player.lyricsView.setTextSize(this.player.lyricsFontScale * this.player.lyricsFontSize);
        }
    }
}
