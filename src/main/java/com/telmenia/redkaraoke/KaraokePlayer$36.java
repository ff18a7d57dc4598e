package com.telmenia.redkaraoke;

import android.view.View;

final class KaraokePlayer$36 implements View.OnClickListener
{
    final KaraokePlayer player;

    KaraokePlayer$36( KaraokePlayer karaokePlayer )
    {
		player = karaokePlayer;
	}
	
	@Override
    public final void onClick( View view )
    {
        // The tap only shows mixing progress; it starts no work itself.
        player.showMixingProgress();
    }
}
