package com.telmenia.redkaraoke;

final class KaraokePlayer$19$1 implements Runnable
{
	final KaraokePlayer$19 parent;
	
	KaraokePlayer$19$1(KaraokePlayer$19 k)
	{
		parent = k;
	}

	/**
	 * Frees the effects streams; posted as a Runnable.
	 */
	public final void run()
	{	
		parent.player.releaseEffectsStreams();
	}
}
