/*
 * Answers the dialog that asks whether to upload a just-saved recording. Yes opens UploadRecording
 * with the song and file details and then resets the player layout; no only resets the layout.
 */
package com.telmenia.redkaraoke;

import android.content.DialogInterface;
import android.content.Intent;

final class UploadPromptListener implements DialogInterface.OnClickListener  
{ 	
	final LegacySaveListener parent;
	private final String recordingFile;
	
	UploadPromptListener(LegacySaveListener k, String file )
	{ 
		parent = k;
		recordingFile = file;
	}

	@Override
	public final void onClick(DialogInterface dialog1, int i)
	{	
		
		// Any other button, such as a neutral one, matches no case and does nothing.
		switch(i)
		{
			
		case DialogInterface.BUTTON_POSITIVE:
			 
			Intent intent = new Intent(parent.player.activity, UploadRecording.class);
			intent.putExtra("id", parent.player.karaokeInfo.id);
			intent.putExtra("SongTitle", parent.player.karaokeInfo.title);
			intent.putExtra("Artist", parent.player.karaokeInfo.artist);
			intent.putExtra("RecordingFile", recordingFile);
			// RecordingType is 1 when the player has a camera and 2 otherwise, which fits
			// UploadRecording's video and audio codes. The length sent is the player's
			// positionStart.
			intent.putExtra("RecordingType", (parent.player.hasCamera ? 1 : 2));
			intent.putExtra("RecordingLength", parent.player.positionStart);
			intent.putExtra("SongID", parent.player.karaokeInfo.id);
			
			parent.player.activity.startActivityForResult(intent, 0);
			
			// falls through to reset the player layout as well
		
		case DialogInterface.BUTTON_NEGATIVE:
			parent.player.setupPlayerLayout();
			break;
			
		
		}		
	}
}
