/*
 * Runs on the UI thread and shows the lyrics HTML the worker left in tempPath as spannable text in
 * the lyrics view.
 */
package com.telmenia.redkaraoke;

import android.text.Html;
import android.widget.TextView;

final class NoMarkerLyricsDrawer implements Runnable
{
	final LyricsPlaybackWorker parent;

	NoMarkerLyricsDrawer(LyricsPlaybackWorker k)
	{
		parent = k;
	}

	public final void run()
	{
		parent.player.lyricsView.setText(Html.fromHtml(parent.player.tempPath), TextView.BufferType.SPANNABLE);
	}
}
