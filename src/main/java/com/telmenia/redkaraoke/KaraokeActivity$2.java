package com.telmenia.redkaraoke;

import android.content.Intent;
import android.view.View;

import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;

/**
 * The new karaoke button opens the list with ListType 2, using request code 2 like the VIP banner.
 */
final class KaraokeActivity$2 implements View.OnClickListener {

    final KaraokeActivity activity;
	KaraokeActivity$2(KaraokeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		Intent listItems = new Intent(v.getContext(), ListItemsActivity.class);
	    
		listItems.putExtra("ListType", 2);
	
		this.activity.startActivityForResult(listItems, 2);
	
		AnalyticsTracker.trackScreen("[PFX]new_releases[SFX]",v.getContext());				
	}
}
