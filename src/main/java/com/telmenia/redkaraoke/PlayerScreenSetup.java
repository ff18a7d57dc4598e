/*
 * Configures the player screen once song info has loaded, reading every flag from the player held
 * by the parent SongInfoLoaderTask. It sets up the YouTube image, thirty-second mode, the headset
 * tip and the sing-along and record buttons, then loads the cover and background images.
 */
package com.telmenia.redkaraoke;

import android.view.View;
import android.widget.ImageView;

import com.telmenia.helpers.DialogHelper;

final class PlayerScreenSetup implements Runnable
{
	final SongInfoLoaderTask parent;

	PlayerScreenSetup(SongInfoLoaderTask k)
	{
		parent = k;
	}

	public final void run()
	{

		// Any exception while hiding the image is swallowed so the rest of the setup still runs.
		try {

			ImageView img = (ImageView) parent.player.findViewById(R.id.imgyoutube);

			// The image stays visible in YouTube mode or when showInitialImage is set.
			if ((img != null) && (!parent.player.isYouTubeMode) && (!parent.player.showInitialImage))
				img.setVisibility(View.INVISIBLE);
		}
		catch(Exception ex){}

		if (parent.player.isThirtySecondMode) parent.player.applyThirtySecondMode();

		View child = parent.player.findViewById(R.id.linearLayout4);

		if (parent.player.isYouTubeMode) {
			if ((parent.player.showHeadsetTip) && (!parent.player.isSingAlong)) {
				// The alert is stored on the player before showHeadsetTipDialog runs, and only
				// when the tip is enabled and sing-along is off.
				parent.player.alertDialog = DialogHelper.showAlert(parent.player.activity, R.string.app_name, R.string.bestHeadset);
				parent.player.showHeadsetTipDialog();
			}

			child.setVisibility(View.INVISIBLE);
		}
		else {
			child.setVisibility(View.INVISIBLE);
		}

		child = parent.player.findViewById(R.id.btnSingAlong);

		// The button is visible either way; a singAlong value other than 1 only swaps in the off
		// background.
		if (parent.player.karaokeInfo.singAlong != 1) {
			child.setVisibility(View.VISIBLE);
			child.setBackgroundResource(R.drawable.singalongoff);
		}
		else {
			child.setVisibility(View.VISIBLE);
		}


		child = parent.player.findViewById(R.id.btnRecord);

		// A null youTubeFlag counts as not "1", so a song with recording disabled and no YouTube
		// flag gets the off background.
		if ((parent.player.karaokeInfo.recordEnabled != 1) && (parent.player.karaokeInfo.youTubeFlag==null || !parent.player.karaokeInfo.youTubeFlag.equals("1")))  {
			child.setVisibility(View.VISIBLE);
			child.setBackgroundResource(R.drawable.singabtnoff);
		}
		else {
			child.setVisibility(View.VISIBLE);
		}
		

        ImageView coveroverlay = (ImageView) parent.player.findViewById(R.id.coversong);
        ImageView background = (ImageView) parent.player.findViewById(R.id.imgback);
        parent.player.loadAvatarImage(parent.player.karaokeInfo.imageUrl, coveroverlay, background);
        
		
	}
}
