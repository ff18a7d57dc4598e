/*
 * Runs with a duet reply upload's result. A failure keeps the file and shows an upload-failed
 * alert on the player; a success deletes the local file and opens the end screen, which finishes
 * the player. It shows dialogs, so it must run on the UI thread.
 */
package com.telmenia.redkaraoke;

import com.telmenia.helpers.DialogHelper;

import java.io.File;

final class DuetReplyUploadFinisher implements Runnable
{
    final SaveAndPublishTask task;
    private final boolean uploaded;
    private final String filePath;

    DuetReplyUploadFinisher( SaveAndPublishTask saveTask, boolean z, String str )
    {
        task = saveTask;
        this.uploaded = z;
        this.filePath = str;
    
	}

	public final void run() {
        if (!this.uploaded) {
            this.task.player.alertDialog = DialogHelper.showAlert( this.task.player.activity, R.string.upload, R.string.uploadfailed );
            return;
        }
        new File( this.filePath ).delete();
        this.task.player.openEndRecording();
    }
}
