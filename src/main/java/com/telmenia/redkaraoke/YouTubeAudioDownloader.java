/*
 * Builds a temp path under rkmedia on external storage, named rktmp plus the player's
 * tempFileSuffix. It passes the player's youTubeTitle and that path to
 * KaraokePlayer.downloadToFile, but only when no file exists at the path yet.
 */
package com.telmenia.redkaraoke;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

final class YouTubeAudioDownloader implements Runnable {
    final KaraokePlayer player;

    YouTubeAudioDownloader(KaraokePlayer KaraokePlayer) {
		player=KaraokePlayer;

	}

	public final void run() {
        String FName = new StringBuilder( String.valueOf( Environment.getExternalStorageDirectory().getAbsolutePath() ) ).append( "/rkmedia/rktmp" ).append( this.player.tempFileSuffix ).toString();
        // An existing file at this path is reused as it is, and no download starts.
        if (!new File( FName ).exists()) {
            try {
                KaraokePlayer.downloadToFile(this.player.youTubeTitle, FName );
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
