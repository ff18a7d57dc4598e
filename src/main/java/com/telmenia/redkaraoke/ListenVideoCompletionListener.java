/*
 * When the listen video finishes, stops the BASS vocal stream and then releases the effects
 * streams, so the audio ends together with the video.
 */
package com.telmenia.redkaraoke;

import android.media.MediaPlayer;

import com.un4seen.bass.BASS;

final class ListenVideoCompletionListener  implements MediaPlayer.OnCompletionListener
{
	final KaraokePlayer player;
	
	ListenVideoCompletionListener(KaraokePlayer k)
	{
		player = k;	
	}	

	public final void onCompletion(MediaPlayer mediaplayer)
	{
		BASS.BASS_ChannelStop(player.vocalStreamHandle);                    
		player.releaseEffectsStreams();
	}
}
