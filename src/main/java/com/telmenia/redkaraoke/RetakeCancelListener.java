/*
 * Handles the cancel choice of the retake dialog by doing nothing, so the current recording and
 * player state stay as they are.
 */
package com.telmenia.redkaraoke;

import android.content.DialogInterface;

final class RetakeCancelListener implements DialogInterface.OnClickListener
{
    final KaraokePlayer player;

    RetakeCancelListener( KaraokePlayer karaokePlayer )
    {
		player = karaokePlayer;
	}
	
	@Override
    public final void onClick( DialogInterface dialogInterface, int i )
    {
    }
}
