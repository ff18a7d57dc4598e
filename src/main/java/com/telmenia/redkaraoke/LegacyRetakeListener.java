package com.telmenia.redkaraoke;

import android.view.View;

final class LegacyRetakeListener  implements View.OnClickListener
{
	/**
	 * Supplies hasCamera for the extension choice, then rebuilds its layout once the extension is
	 * set.
	 */
	final KaraokePlayer player;
	
	LegacyRetakeListener(KaraokePlayer k)
	{
		player = k;
	}

	/**
	 * Picks the recording file extension from camera mode before the layout is rebuilt.
	 */
	public final void onClick(View view)
    {
        new LocalRecordings(view.getContext());
        // Extension is set statically, so it applies to every LocalRecordings.
        LocalRecordings.setFileExtension(player.hasCamera ? ".mp4" : ".3gp");
        player.setupPlayerLayout();
    }
	
}
