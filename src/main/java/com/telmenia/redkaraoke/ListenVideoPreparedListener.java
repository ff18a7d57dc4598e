/*
 * Once the listen video is prepared, starts it muted and restarts the BASS vocal stream from its
 * beginning, so the sound comes from BASS and not from the MediaPlayer; it then shows the video's
 * duration in the timeend label.
 */
package com.telmenia.redkaraoke;

import android.media.MediaPlayer;
import android.widget.TextView;

import com.un4seen.bass.BASS;

final class ListenVideoPreparedListener  implements MediaPlayer.OnPreparedListener 
{
	final KaraokePlayer player;
	
	ListenVideoPreparedListener(KaraokePlayer k)
	{
		player = k;
	}
	
	public final void onPrepared(MediaPlayer mediaplayer)
	{  
		mediaplayer.start(); 

		mediaplayer.setVolume(0F, 0F);

		BASS.BASS_ChannelPlay(player.vocalStreamHandle, true);

		System.out.println("Video View Preparado");
		TextView duration = (TextView)player.findViewById(R.id.timeend);
		long len = mediaplayer.getDuration();
		
		duration.setText(KaraokePlayer.formatTime(len));

	}
}
