package com.telmenia.redkaraoke;

import android.view.View;

/**
 * The karaoke button switches the parent host to tab 1.
 */
final class HomeActivity$1 implements View.OnClickListener {
             final HomeActivity activity;
			private final RedKaraokeActivity parentActivity;

			 HomeActivity$1(HomeActivity activity, RedKaraokeActivity parentActivity)

			 {
				 this.activity = activity;
				 this.parentActivity = parentActivity;
			 }
     
			 @Override
			 public final void onClick(View v) {
			     this.parentActivity.switchTab(1);
			 }
 }
