/*
 * Sets the player's REC label to a fixed text; run touches a view, so it must be posted to the UI
 * thread.
 */
package com.telmenia.redkaraoke;

import android.widget.TextView;

final class CountdownLabelUpdater implements Runnable  
{
	final LyricsPlaybackWorker parent;

	private final String text;
		
	CountdownLabelUpdater(LyricsPlaybackWorker k,  String s)
	{
		parent = k;
		text = s;
	}
	
	@Override
	public final void run()
	{	   
		TextView view = (TextView)parent.player.findViewById(R.id.lblREC);
		view.setText(text);
	}
}
