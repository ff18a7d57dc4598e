/*
 * Starts the player's mixing progress when the publish button is clicked; all of the work happens
 * in showMixingProgress.
 */
package com.telmenia.redkaraoke;

import android.view.View;

final class PublishButtonListener implements View.OnClickListener
{
    final KaraokePlayer player;

    PublishButtonListener( KaraokePlayer karaokePlayer )
    {
		player = karaokePlayer;
	}
	
	@Override
    public final void onClick( View view )
    {
        player.showMixingProgress();
    }
}
