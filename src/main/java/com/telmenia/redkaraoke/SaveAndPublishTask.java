/*
 * Processes a finished recording, builds its file path and uploads or saves it according to the
 * player's mode. It then hands the result to a finisher on the UI thread and dismisses the
 * progress dialog. Branches are checked in this order: comment duet, duet reply, re-recording,
 * then solo. A solo is saved locally and uploaded only when public. File names get a "-rotated"
 * suffix when the camera rotation is above 0, and a delay suffix taken from the sync bar.
 */
package com.telmenia.redkaraoke;

import android.app.ProgressDialog;
import android.widget.SeekBar;

final class SaveAndPublishTask implements Runnable
{
    final KaraokePlayer player;
    private final ProgressDialog progressDialog;

    SaveAndPublishTask( KaraokePlayer karaokePlayer, ProgressDialog progressDialog )
    {
        player = karaokePlayer;
        this.progressDialog = progressDialog;
    
	}

	public final void run() {
        boolean upload;
        int contentType;
        String filePath;
        // processRecording receives the progress dialog and runs before any file path is built or
        // any upload starts.
        this.player.processRecording( this.progressDialog );
        LocalRecordings store = new LocalRecordings( this.player.activity );
        String rotatedSuffix = "";
        if (KaraokePlayer.cameraRotation > 0) {
            rotatedSuffix = "-rotated";
        }
        String delaySuffix = "";
        if (this.player.useMixedAudio) {
            // Progress 20 means zero shift, each step is 0.1 s, and the sign is flipped before
            // adding syncOffsetSec. For example, progress 15 with offset 0 gives 0.5 s and suffix
            // "-d500". Progress 25 gives -0.5, which is below 0, so no suffix is added.
            double delay = -((long) (((SeekBar) this.player.activity.findViewById( R.id.sincro )).getProgress() - 20) / 10.0d) + this.player.syncOffsetSec;
            if (delay >= 0.0d) {
                delaySuffix = "-d" + String.valueOf( (int) ( delay * 1000.0d ) );
            }
        }
        // Content type is 1 when camera video exists or for a video-duet re-recording outside a
        // duet, and 2 otherwise. The comment, duet and solo branches use this rule; the
        // re-recording branch uses hasCamera alone.
        if (this.player.commentsEnabled) {
            if (this.player.hasCamera || (this.player.isReRecording && !this.player.isDuet && this.player.isVideoDuet)) {
                contentType = 1;
            } else {
                contentType = 2;
            }
            filePath = LocalRecordings.buildTempFilePath( contentType, "/rkmedia/rktmp", rotatedSuffix, delaySuffix );
            // The upload runs on this thread. Only the finisher is posted to the UI thread, and
            // the dialog is dismissed after posting.
            upload = this.player.uploadDuetoRecording( filePath, this.player.karaokeInfo.id, contentType );
            this.player.activity.runOnUiThread( new OpenDuetUploadFinisher( this, upload, filePath ) );
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
        } else if (this.player.isDuet) {
            if (this.player.hasCamera || (this.player.isReRecording && !this.player.isDuet && this.player.isVideoDuet)) {
                contentType = 1;
            } else {
                contentType = 2;
            }
            filePath = LocalRecordings.buildTempFilePath( contentType, "/rkmedia/rktmp", rotatedSuffix, delaySuffix );
            // Duet replies pass the player's duetId along with the song id.
            upload = this.player.uploadDuetReply( filePath, this.player.karaokeInfo.id, this.player.duetId, contentType );
            this.player.activity.runOnUiThread( new DuetReplyUploadFinisher( this, upload, filePath ) );
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
        } else if (this.player.isReRecording) {
            int i;
            if (this.player.hasCamera) {
                i = 1;
            } else {
                i = 2;
            }
            filePath = LocalRecordings.buildTempFilePath( i, "/rkmedia/rktmp", rotatedSuffix, delaySuffix );
            // Re-recordings pass the player's recordingId along with the song id.
            boolean uploadReRecording = this.player.uploadReRecording( filePath, this.player.karaokeInfo.id, this.player.recordingId );
            this.player.activity.runOnUiThread( new ReRecordingUploadFinisher( this, uploadReRecording, filePath ) );
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
        } else {
            int i2;
            if (this.player.hasCamera || (this.player.isReRecording && !this.player.isDuet && this.player.isVideoDuet)) {
                i2 = 1;
            } else {
                i2 = 2;
            }
            // Solo recordings are stored through LocalRecordings with title, artist and
            // positionStart before any upload, so a private save still has its file.
            filePath = store.saveRecording( this.player.karaokeInfo.id, this.player.karaokeInfo.title, this.player.karaokeInfo.artist, i2, "/rkmedia/rktmp", this.player.positionStart, rotatedSuffix, delaySuffix );
            if (this.player.isPublic) {
                // Public solos upload the saved file. Private ones skip the upload and go straight
                // to PrivateSoloFinisher.
                boolean uploadSoloRecording = this.player.uploadSoloRecording( filePath, this.player.karaokeInfo.id, i2 );
                this.player.activity.runOnUiThread( new SoloUploadFinisher( this, uploadSoloRecording ) );
                if (this.progressDialog != null) {
                    this.progressDialog.dismiss();
                }
            } else {
                this.player.activity.runOnUiThread( new PrivateSoloFinisher( this ) );
                if (this.progressDialog != null) {
                    this.progressDialog.dismiss();
                }
            }
        }
    }
}
