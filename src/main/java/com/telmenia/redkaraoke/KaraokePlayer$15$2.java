package com.telmenia.redkaraoke;

import android.text.Html;
import android.widget.TextView;

/**
 * Draws the lyrics HTML held in tempPath; posted from the lyrics thread.
 */
final class KaraokePlayer$15$2 implements Runnable
{
	final KaraokePlayer$15 parent;

	KaraokePlayer$15$2(KaraokePlayer$15 k)
	{
		parent = k;
	}

	public final void run()
	{
		parent.player.lyricsView.setText(Html.fromHtml(parent.player.tempPath), TextView.BufferType.SPANNABLE);
	}
}
