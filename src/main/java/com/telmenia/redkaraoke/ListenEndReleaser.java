/*
 * Runnable that, when run, releases the effects streams of its watcher's player.
 */
package com.telmenia.redkaraoke;

final class ListenEndReleaser implements Runnable
{
	final ListenEndWatcher parent;
	
	ListenEndReleaser(ListenEndWatcher k)
	{
		parent = k;
	}

	public final void run()
	{	
		parent.player.releaseEffectsStreams();
	}
}
