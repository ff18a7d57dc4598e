/*
 * Plays back the recorded take. When the player has a camera it opens VideoPlayer with the
 * recording file; otherwise it opens LocalAudioPlayer with the file, the song title and the
 * artist. Both are started for a result with request code 0.
 */
package com.telmenia.redkaraoke;

import android.content.Intent;
import android.view.View;

final class PlayTakeListener implements View.OnClickListener 
{
	final KaraokePlayer player;
	
	PlayTakeListener(KaraokePlayer k)
	{
		player = k;
	}	

	public final void onClick(View view)
	{
	    
		if(player.hasCamera)
		{
			Intent intent = new Intent(view.getContext(), VideoPlayer.class);
			intent.putExtra("RecordingFile", player.recordingPath);
			player.startActivityForResult(intent, 0);
		}
		else{
			Intent intent = new Intent(view.getContext(), LocalAudioPlayer.class);
			intent.putExtra("RecordingFile", player.recordingPath);
			intent.putExtra("SongTitle", player.karaokeInfo.title);
			intent.putExtra("Artist", player.karaokeInfo.artist);
			player.startActivityForResult(intent, 0);
		}
	}	
}
