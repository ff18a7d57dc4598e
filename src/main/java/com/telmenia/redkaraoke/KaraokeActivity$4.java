package com.telmenia.redkaraoke;

import android.content.Intent;
import android.view.View;

/**
 * The recommended button opens ListType 4 with isRecommended set; it is not tracked.
 */
final class KaraokeActivity$4 implements View.OnClickListener {
	
	final KaraokeActivity activity;
	KaraokeActivity$4(KaraokeActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent listItems = new Intent(v.getContext(),ListItemsActivity.class);
	    
		listItems.putExtra("ListType", 4);
		listItems.putExtra("isRecommended", true);
	
		this.activity.startActivityForResult(listItems, 2);
	}
}
