package com.telmenia.redkaraoke;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Answer to the "recording saved" dialog; both buttons end by rebuilding the player layout.
 */
final class KaraokePlayer$11$1 implements DialogInterface.OnClickListener  
{ 	
	final KaraokePlayer$11 parent;
	private final String recordingFile;
	
	KaraokePlayer$11$1(KaraokePlayer$11 k, String file )
	{ 
		parent = k;
		recordingFile = file;
	}

	@Override
	public final void onClick(DialogInterface dialog1, int i)
	{	
		
		// -1 and -2 are the values of DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
		switch(i)
		{
			
		case -1: //DialogInterface.BUTTON_POSITIVE	
			 
			Intent intent = new Intent(parent.player.activity, UploadRecording.class);
			intent.putExtra("id", parent.player.karaokeInfo.id);
			intent.putExtra("SongTitle", parent.player.karaokeInfo.title);
			intent.putExtra("Artist", parent.player.karaokeInfo.artist);
			intent.putExtra("RecordingFile", recordingFile);
			// Recording type 1 means camera (video), 2 means audio only, the same code passed to
			// saveRecording.
			intent.putExtra("RecordingType", (parent.player.hasCamera ? 1 : 2));
			intent.putExtra("RecordingLength", parent.player.positionStart);
			intent.putExtra("SongID", parent.player.karaokeInfo.id);
			
			parent.player.activity.startActivityForResult(intent, 0);
			
			// falls through to reset the player layout as well
		
		case -2: //DialogInterface.BUTTON_NEGATIVE
			// Reached from both buttons, because the positive case has no break.
			parent.player.setupPlayerLayout();
			break;
			
		
		}		
	}
}
