package com.telmenia.redkaraoke;

import android.content.Intent;
import android.view.View;

import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;

/**
 * The free karaoke button opens the list with ListType 20 and logs the visit.
 */
final class KaraokeActivity$1 implements View.OnClickListener {

    final KaraokeActivity activity;
	KaraokeActivity$1(KaraokeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent listItems = new Intent(v.getContext(), ListItemsActivity.class);
	    
		listItems.putExtra("ListType", 20);
	
		this.activity.startActivityForResult(listItems, 0);
	
		AnalyticsTracker.trackScreen("[PFX]free_karaokes[SFX]",v.getContext());
	}
}
