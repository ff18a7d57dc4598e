/*
 * Runnable that renders the HTML string in the player's tempPath field into the player's lyrics
 * view as spannable text.
 */
package com.telmenia.redkaraoke;

import android.text.Html;
import android.widget.TextView;

final class UntrimmedLyricsDrawer implements Runnable
{
	final LyricsPlaybackWorker parent;

	UntrimmedLyricsDrawer(LyricsPlaybackWorker k)
	{
		parent = k;
	}

	public final void run()
	{
		parent.player.lyricsView.setText(Html.fromHtml(parent.player.tempPath), TextView.BufferType.SPANNABLE);
		
	}
}
