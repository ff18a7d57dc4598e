/*
 * Runs on the UI thread after the lyrics loop has ended and shuts playback down according to the
 * mode. For a recording it may register the play, stamps the end time, and then either moves on to
 * the effects screen or stops recording, playback and camera. For plain playback it stops playback
 * and camera, then finishes a thirty-second preview or goes back to the player layout. The display
 * is refreshed last in each case.
 */
package com.telmenia.redkaraoke;

import android.os.Build;

import com.telmenia.redkaraoke.singrecord.player.KaraokeInfoLoader;

final class PlaybackEndCleanup  implements Runnable
{
	final LyricsPlaybackWorker parent;
	
	PlaybackEndCleanup(LyricsPlaybackWorker k)
	{
		parent = k;
	}

	public final void run()
	{
		if (parent.player.isRecording) {
			if (!parent.player.isThirtySecondMode) {
				// A play is registered only when pendingFlag was set at the 30 s mark. Duets and
				// songs shown with the initial image count as duet plays. A failure is ignored and
				// leaves the flag set.
				if (parent.player.pendingFlag) {
					try {

						if ((parent.player.isDuet) || (parent.player.showInitialImage))
							KaraokeInfoLoader.registerDuetPlay(parent.player.karaokeId);
						else KaraokeInfoLoader.registerPlay(parent.player.karaokeId);

						parent.player.pendingFlag = false;

					} catch (Exception ex3) {
					}
				}
			}

			parent.player.endTimeMs = System.currentTimeMillis();
       

			if (parent.player.isActive) {
				// While the player is active, SDK levels above 8 go to the effects screen and
				// older ones take the legacy finishing path.
				if (Integer.valueOf(Build.VERSION.SDK).intValue() > 8) {
					parent.player.setupEffectsScreen();
				}         
				else {
					parent.player.finishRecordingLegacy();
				}
			}
			else {
				// When the player is no longer active, the recording, playback and camera are all
				// released instead of moving on.
				parent.player.stopRecording();
        
				if (parent.player.playbackController != null)
					parent.player.playbackController.stop();     
				
				if (parent.player.camera != null) {
					parent.player.camera.stopPreview();
					parent.player.camera.release();
					parent.player.releaseCamera();
				}
			}
		} else 
		{
			if (parent.player.playbackController != null) parent.player.playbackController.stop();     
			
			if (parent.player.camera != null) {
				parent.player.camera.stopPreview();
				parent.player.camera.release();
				parent.player.releaseCamera();			
			}
			
			
			// Thirty-second previews close the activity; otherwise an active player goes back to
			// its player layout.
			if (parent.player.isThirtySecondMode) parent.player.finish();
			else if (parent.player.isActive) parent.player.setupPlayerLayout();
		}
      
		parent.player.updateDisplay();
	}
}
