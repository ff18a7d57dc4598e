/*
 * Raises the player's tone shift by one step per tap and applies the new value. How far it can go
 * depends on the Android SDK level read from Build.VERSION.SDK.
 */
package com.telmenia.redkaraoke;

import android.os.Build;
import android.view.View;

import com.telmenia.redkaraoke.singrecord.util.AppLog;

final class ToneUpListener implements View.OnClickListener {
    final KaraokePlayer player;

    ToneUpListener(KaraokePlayer param) {
		player = param;
	}

	public final void onClick(View v) {
        AppLog.debug( "KaraokePlayer", "Tone up" );
        // Above SDK 8 the shift steps up to 8 and then stops. On older SDKs it steps up only while
        // the shift is 0 or less, so the highest value reached is 1.
        if (Integer.valueOf( Build.VERSION.SDK ).intValue() > 8) {
            if (this.player.toneShift < 8) {
                this.player.toneShift++;
                this.player.applyToneShift(this.player.toneShift );
                return;
            }
            return;
        } else if (this.player.toneShift <= 0) {
            this.player.toneShift++;
            this.player.applyToneShift(this.player.toneShift );
        }
    }
}
