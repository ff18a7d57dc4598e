package com.telmenia.redkaraoke;

import android.content.Intent;
import android.view.View;

import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.redkaraoke.singrecord.internetBrowser;

/**
 * Opens the info page only when AppConfig.loginRequired is false.
 */
final class KaraokeActivity$6 implements View.OnClickListener {

    final KaraokeActivity activity;
	KaraokeActivity$6(KaraokeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		if (!AppConfig.loginRequired)
		{
			Intent infoActivity = new Intent(v.getContext(),internetBrowser.class);
            // The language query value is AppConfig.language.
            infoActivity.putExtra("url", "http://www.songapp.example/android/info.php?language=" + AppConfig.language);
			activity.startActivityForResult(infoActivity, 0);


	    	AnalyticsTracker.trackScreen("[PFX]info[SFX]",v.getContext());

		}
	}
}
