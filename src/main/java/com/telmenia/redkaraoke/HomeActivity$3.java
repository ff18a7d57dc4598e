package com.telmenia.redkaraoke;

import android.content.Intent;
import android.view.View;

import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.helpers.DialogHelper;

/**
 * Gates My Karaoke: unsubscribed users get the subscription dialog, subscribed but logged-out
 * users go to tab 3, and the rest open MyKaraokeActivity.
 */
final class HomeActivity$3 implements View.OnClickListener {

    final HomeActivity activity;
	private final RedKaraokeActivity parentActivity;

	HomeActivity$3(HomeActivity activity, RedKaraokeActivity parentActivity) 

	{
		this.activity = activity;
		this.parentActivity = parentActivity;
	}

	@Override
	public final void onClick(View view) {
	    if (!AppConfig.subscribed)
		{
			// The dialog is stored on the activity so its onPause can dismiss it.
			this.activity.subscriptionDialog = DialogHelper.showSubscriptionDialog(this.activity.activity);
		}
		else if (!AppConfig.isLoggedIn)
		{
			this.parentActivity.switchTab(3);
		}
		else
		{
	    	Intent misKaraokes = new Intent(this.activity.activity,MyKaraokeActivity.class);
			this.activity.activity.startActivityForResult(misKaraokes, 0);
		}
	}
}
