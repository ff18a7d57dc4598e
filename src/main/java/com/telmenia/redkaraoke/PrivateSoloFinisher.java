/*
 * Runs on the UI thread after a private solo save and opens the player's end-recording screen.
 */
package com.telmenia.redkaraoke;

final class PrivateSoloFinisher implements Runnable
{
    final SaveAndPublishTask task;

    PrivateSoloFinisher( SaveAndPublishTask saveTask )
    {
		task = saveTask;
	
	}

	public final void run() {
        this.task.player.openEndRecording();
    }

}
