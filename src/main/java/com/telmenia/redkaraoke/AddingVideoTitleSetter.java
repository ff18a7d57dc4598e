package com.telmenia.redkaraoke;

import android.app.ProgressDialog;

final class AddingVideoTitleSetter implements Runnable {

	final KaraokePlayer player;
	
	private final ProgressDialog dialog;
	
	AddingVideoTitleSetter(KaraokePlayer k, ProgressDialog p)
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
