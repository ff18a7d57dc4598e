package com.telmenia.redkaraoke;

import android.widget.TextView;

/**
 * Sets the countdown text on the REC label; runs on the UI thread.
 */
final class KaraokePlayer$15$1 implements Runnable  
{
	final KaraokePlayer$15 parent;

	private final String text;
		
	KaraokePlayer$15$1(KaraokePlayer$15 k,  String s)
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
