package com.telmenia.redkaraoke;

import android.content.Intent;
import android.view.View;

import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.redkaraoke.singrecord.internetBrowser;

/**
 * Opens the info page unless a login is required, in which case the click does nothing.
 */
final class GalleryRecordingActivity$3 implements View.OnClickListener {
	
	final GalleryRecordingActivity activity;
	
	GalleryRecordingActivity$3(GalleryRecordingActivity activity)
	{
		this.activity = activity;
	}
	
		@Override
		public final void onClick(View v) {

			if (!AppConfig.loginRequired)
			{
				Intent infoActivity = new Intent(v.getContext(),internetBrowser.class);
	            // The URL ends with AppConfig.language as the query value.
	            infoActivity.putExtra("url", "http://www.songapp.example/android/info.php?language=" + AppConfig.language);
				this.activity.startActivityForResult(infoActivity, 0);


		    	AnalyticsTracker.trackScreen("[PFX]info[SFX]",v.getContext());

			}
		}
}
