/*
 * Runnable that sets the player's lyrics view to the HTML string held in the player's tempPath
 * field, rendered as spannable text.
 */
package com.telmenia.redkaraoke;

import android.text.Html;
import android.widget.TextView;

final class TrimmedLyricsDrawer implements Runnable
{
	final LyricsPlaybackWorker parent;

	TrimmedLyricsDrawer(LyricsPlaybackWorker k)
	{
		parent = k;
	}

	public final void run()
	{
		parent.player.lyricsView.setText(Html.fromHtml(parent.player.tempPath), TextView.BufferType.SPANNABLE);
	}
}
