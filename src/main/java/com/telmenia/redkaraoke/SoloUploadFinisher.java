/*
 * Runs once a save-and-publish attempt has finished and acts on its outcome. A failed upload puts
 * an upload-failed alert on the player and stores it there; a successful one moves the player to
 * its end-of-recording screen.
 */
package com.telmenia.redkaraoke;

import com.telmenia.helpers.DialogHelper;

final class SoloUploadFinisher implements Runnable
{
    SoloUploadFinisher( SaveAndPublishTask saveTask, boolean z )
    {
		this.task = saveTask;
		this.uploaded = z;
	
	}

	final SaveAndPublishTask task;
	private final boolean uploaded;

    public final void run() {
        if (!this.uploaded) {
            this.task.player.alertDialog = DialogHelper.showAlert( this.task.player.activity, R.string.upload, R.string.uploadfailed );
            return;
        }
        this.task.player.openEndRecording();
    }
}
