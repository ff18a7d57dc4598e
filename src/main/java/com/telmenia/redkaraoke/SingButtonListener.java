/*
 * Starts singing for a song whose type is 1 or whose duetFlag is "1"; clicks on other songs are
 * ignored. It sets whether login is required from the network state and chooses YouTube or plain
 * mode. It also clears audio-only saving and starts playback.
 */
package com.telmenia.redkaraoke;

import android.view.View;

import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.NetworkUtils;

final class SingButtonListener implements View.OnClickListener {
    final KaraokePlayer player;

    SingButtonListener(KaraokePlayer param) {
		player = param;
	}

	@Override
	public final void onClick(View v) {
		
		if ( this.player.karaokeInfo.type == 1 || (this.player.karaokeInfo.duetFlag != null && this.player.karaokeInfo.duetFlag.equals("1")) ) {
			
		    
			// Without a network connection loginRequired is set to true; with one it is cleared.
			if (NetworkUtils.isNetworkAvailable( this.player.activity ) ) 
		    {
				AppConfig.loginRequired = false;
		    }
		    else
		    {
		    	AppConfig.loginRequired = true;                    	
		    }
			try
			{
				if (this.player.karaokeInfo.duetFlag != null && this.player.karaokeInfo.duetFlag.equals("1")) 
				{
					// A first duet take plays the song's YouTube video, while a re-recording shows
					// the initial image instead.
					if ( !this.player.isReRecording ) 
					{
						this.player.isYouTubeMode = true;
						this.player.youTubeVideoId = this.player.karaokeInfo.youTubeVideoId;
						this.player.youTubeTitle = this.player.karaokeInfo.youTubeTitle;
					
					} else {

						this.player.isYouTubeMode = false;
						this.player.showInitialImage = true;
						
					}
				} 
				else			
				{	
					// Non-duet songs clear the YouTube id and title so values from an earlier song
					// don't carry over.
					this.player.isYouTubeMode = false;
					this.player.showInitialImage = false;
					this.player.youTubeVideoId = "";
					this.player.youTubeTitle = "";
					
				}
				
			} 
			catch (Exception e) 
			{
			}

			this.player.saveAudioOnly = false;
			// Video start needs mounted external storage and no thirty-second mode; otherwise
			// plain playback is used.
			if ( KaraokePlayer.isExternalStorageMounted() && !this.player.isThirtySecondMode) {
				this.player.videoStartPlay();
			}
			else
			{
				this.player.startPlayback();
			}

		}

	}
}
