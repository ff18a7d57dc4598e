package com.telmenia.redkaraoke;

import android.content.Intent;
import android.view.View;

import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.helpers.DialogHelper;

/**
 * The ad banner routes by membership: VIPs see new releases, subscribed users see the purchase
 * screen, and the rest get the subscription dialog.
 */
final class KaraokeActivity$7 implements View.OnClickListener {

    final KaraokeActivity activity;
	KaraokeActivity$7(KaraokeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View arg0) {
		if (AppConfig.userGroup.equalsIgnoreCase("VIP"))
		{
			Intent listItems = new Intent(arg0.getContext(),ListItemsActivity.class);
		    
			listItems.putExtra("ListType", 2);
		
			activity.startActivityForResult(listItems, 2);
		
		
			AnalyticsTracker.trackScreen("[PFX]new_releases[SFX]",arg0.getContext());
		}
		else
		{
			if (AppConfig.subscribed)
			{
				Intent purchase = new Intent(activity.activity,SubscriptionActivity.class);

		    	// ListType 12 with IsPurchasing true puts SubscriptionActivity into purchase mode.
		    	purchase.putExtra("ListType", 12);
		    	purchase.putExtra("IsPurchasing", true);
				activity.activity.startActivityForResult(purchase, 0);
				AnalyticsTracker.trackScreen("[PFX]show_vip_options[SFX]",activity.activity);

			}
			else
			{
				// The dialog is stored on the activity so that onPause can dismiss it.
				activity.dialog = DialogHelper.showSubscriptionDialog(activity.activity);

   			}
		}
	}
}
