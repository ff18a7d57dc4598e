/*
 * Fills the player's song information from the web API or, when the config switch says so, from
 * the launching intent's extras. It then decides whether the player runs in YouTube mode and
 * initialises player state. Last, it dismisses any progress dialog and posts PlayerScreenSetup to
 * the UI thread to build the screen.
 */
package com.telmenia.redkaraoke;

import com.telmenia.api.ApiClient;
import com.telmenia.api.KaraokeInfo;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.AppLog;

final class SongInfoLoaderTask implements Runnable
{
	final KaraokePlayer player;
	
	SongInfoLoaderTask(KaraokePlayer p)
	{
		player = p;
	}

	public final void run()
	{
		if (player.karaokeInfo != null) player.karaokeInfo = null;

		// A fresh empty record goes in first, so if the API load fails the player keeps this blank
		// record and not data from an earlier song.
		player.karaokeInfo = new KaraokeInfo();
		
		if (!AppConfig.useIntentExtras) {			
		  	ApiClient apiClient = new ApiClient();
		  	
		  	if (!apiClient.loadKaraokeInfo(player.karaokeId)) {
		  		AppLog.logError("KaraokePlayer.getKaraokeInfo", "Error loading Karaoke Information");
		  	}
		  	else player.karaokeInfo = apiClient.karaokeInfo;
			
		}			  
		else {
			// The extras carry no audio or lyrics file names, so both become empty strings, and
			// recordEnabled is forced to 1.
			player.karaokeInfo.id = player.getIntent().getExtras().getString("KaraokeID");
			player.karaokeInfo.title = player.getIntent().getExtras().getString("KaraokeTitleOnly");
			player.karaokeInfo.artist = player.getIntent().getExtras().getString("KaraokeArtist");
			player.karaokeInfo.access = player.getIntent().getExtras().getString("KaraokeAccess");
			player.karaokeInfo.audioFile = "";
			player.karaokeInfo.lyricsFile = "";
			player.karaokeInfo.language = player.getIntent().getExtras().getInt("KaraokeLanguage");
			player.karaokeInfo.recordEnabled = 1;
		}
		
		
		//get youtube data		
		try {
		
			// YouTube mode starts only when the flag is exactly "1". When re-recording, the mode
			// is turned off and the initial image is shown instead. Any exception here is ignored.
			if ((player.karaokeInfo.youTubeFlag!=null) && (player.karaokeInfo.youTubeFlag.equals("1"))) {
				
				if (!player.isReRecording) { 
					player.isYouTubeMode = true;
					player.youTubeVideoId = player.karaokeInfo.youTubeVideoId;
					player.youTubeTitle = player.karaokeInfo.youTubeTitle;
				} else {
					player.isYouTubeMode = false;
					player.showInitialImage = true;
				}
				
			}
		
		} catch (Exception ex2) {
		}
		
		
	  // The local audioFile is read here but is not used later in this method.
	  String audioFile = player.karaokeInfo.audioFile;
  	
    player.initPlayerState();
     
  	if (player.progressDialog != null) 
  		player.progressDialog.dismiss();
  	
  	player.activity.runOnUiThread(new PlayerScreenSetup(SongInfoLoaderTask.this));
  	
	}
}
