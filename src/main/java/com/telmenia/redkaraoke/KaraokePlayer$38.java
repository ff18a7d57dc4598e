package com.telmenia.redkaraoke;

import android.content.DialogInterface;

final class KaraokePlayer$38 implements DialogInterface.OnClickListener
{
    final KaraokePlayer player;

    KaraokePlayer$38( KaraokePlayer karaokePlayer )
    {
		player = karaokePlayer;
	}
	
	/**
	 * Dismisses the dialog with no further action.
	 */
	@Override
    public final void onClick( DialogInterface dialogInterface, int i )
    {
    }
}
