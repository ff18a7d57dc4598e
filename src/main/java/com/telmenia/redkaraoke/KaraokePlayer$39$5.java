package com.telmenia.redkaraoke;

final class KaraokePlayer$39$5 implements Runnable
{
    final KaraokePlayer$39 task;

    KaraokePlayer$39$5( KaraokePlayer$39 karaokePlayer$39 )
    {
		task = karaokePlayer$39;
	
	}

	/**
	 * A private solo skips the upload and opens the end screen directly.
	 */
	public final void run() {
        this.task.player.openEndRecording();
    }

}
