package com.telmenia.redkaraoke;

import android.app.ProgressDialog;

final class KaraokePlayer$16 implements Runnable {

	final KaraokePlayer player;
	
	private final ProgressDialog dialog;
	
	KaraokePlayer$16(KaraokePlayer k, ProgressDialog p)
	{
		player = k;
		dialog = p;
	}
	
	/**
	 * Changes the progress dialog title; posted so it runs on the UI thread.
	 */
	public final void run()
	{
		dialog.setTitle(R.string.Addingvideo);
	}
	
}
