/*
 * Confirming a retake releases the effect streams, sets the file extension and rebuilds the player
 * layout for a new take.
 */
package com.telmenia.redkaraoke;

import android.content.DialogInterface;

final class RetakeConfirmListener implements DialogInterface.OnClickListener
{
    final KaraokePlayer player;

    RetakeConfirmListener( KaraokePlayer karaokePlayer )
    {
		player = karaokePlayer;
	}
	
	@Override
    public final void onClick( DialogInterface dialogInterface, int i )
    {
        player.releaseEffectsStreams();
        // The instance is not kept; only its constructor runs.
        new LocalRecordings( player.activity );
        LocalRecordings.setFileExtension( player.hasCamera ? ".mp4" : ".3gp" );
        // This call runs last, after the camera-dependent one above.
        LocalRecordings.setFileExtension( ".mp4" );
        player.setupPlayerLayout();
    }
}
