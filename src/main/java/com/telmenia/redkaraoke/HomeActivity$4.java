package com.telmenia.redkaraoke;

import android.content.Intent;
import android.view.View;

import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.redkaraoke.singrecord.internetBrowser;

/**
 * Opens the info page only when no login is required; otherwise the click is ignored.
 */
final class HomeActivity$4 implements View.OnClickListener {
     final HomeActivity activity;


	 HomeActivity$4(HomeActivity activity)

	 {
		 this.activity = activity;
	 }

 	@Override
 	public final void onClick(View v) {

		if (!AppConfig.loginRequired)
		{
			Intent infoActivity = new Intent(v.getContext(),internetBrowser.class);
            // The page language follows AppConfig.language.
            infoActivity.putExtra("url", "http://www.songapp.example/android/info.php?language=" + AppConfig.language);
			this.activity.startActivityForResult(infoActivity, 0);


	    	AnalyticsTracker.trackScreen("[PFX]info[SFX]",v.getContext());

		}
 	}
 }
