package com.telmenia.redkaraoke;

import android.content.Intent;
import android.view.View;

import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;

/**
 * The categories button opens KaraokeCategories and records the visit.
 */
final class KaraokeActivity$3 implements View.OnClickListener {

    final KaraokeActivity activity;
	KaraokeActivity$3(KaraokeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
	    Intent categoriesActivity = new Intent(v.getContext(),KaraokeCategories.class);

		this.activity.startActivityForResult(categoriesActivity, 0);
		
		AnalyticsTracker.trackScreen("[PFX]all_categories[SFX]",v.getContext());
	}
}
