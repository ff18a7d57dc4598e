package com.telmenia.redkaraoke;

import android.view.View;

/**
 * The recordings button switches the parent host to tab 2.
 */
final class HomeActivity$2 implements View.OnClickListener {
             final HomeActivity activity;
			private final RedKaraokeActivity parentActivity;

			 HomeActivity$2(HomeActivity activity, RedKaraokeActivity parentActivity)

			 {
				 this.activity = activity;
				 this.parentActivity = parentActivity;
			 }
     
			 @Override
			 public final void onClick(View v) {
			     this.parentActivity.switchTab(2);
			 }
 }
