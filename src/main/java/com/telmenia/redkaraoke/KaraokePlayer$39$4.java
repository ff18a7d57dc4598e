package com.telmenia.redkaraoke;

import com.telmenia.helpers.DialogHelper;

final class KaraokePlayer$39$4 implements Runnable
{
    KaraokePlayer$39$4( KaraokePlayer$39 karaokePlayer$39, boolean z )
    {
		this.task = karaokePlayer$39;
		this.uploaded = z;
	
	}

	final KaraokePlayer$39 task;
	private final boolean uploaded;

    /**
     * Runs after a public solo upload. No file is deleted here, because the solo path is a stored
     * recording.
     */
    public final void run() {
        if (!this.uploaded) {
            this.task.player.alertDialog = DialogHelper.showAlert( this.task.player.activity, R.string.upload, R.string.uploadfailed );
            return;
        }
        this.task.player.openEndRecording();
    }
}
