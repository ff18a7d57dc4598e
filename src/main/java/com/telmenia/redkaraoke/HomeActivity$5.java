package com.telmenia.redkaraoke;

import android.content.Intent;
import android.view.View;

/**
 * The duo button opens the item list with ListType 16.
 */
final class HomeActivity$5 implements View.OnClickListener {
     final HomeActivity activity;


	 HomeActivity$5(HomeActivity activity)

	 {
         this.activity = activity;
	 }

 	@Override
 	public final void onClick(View v) {
		Intent listItems = new Intent(v.getContext(),ListItemsActivity.class);
		listItems.putExtra("ListType", 16 );
		this.activity.startActivityForResult(listItems, 0);
 	}
 }
