package com.telmenia.redkaraoke;

import android.content.Intent;
import android.view.View;

import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.helpers.DialogHelper;

/**
 * The ad banner sends VIPs to new releases, subscribed non-VIPs to the VIP purchase screen, and
 * everyone else to the subscription dialog.
 */
final class HomeActivity$7 implements View.OnClickListener {
             final HomeActivity activity;



	HomeActivity$7(HomeActivity activity )

	 {
		 this.activity = activity;
	 }
     
	@Override
    public final void onClick(View arg0) {
        if (AppConfig.membership.equalsIgnoreCase("VIP"))
        {
            Intent listItems = new Intent(arg0.getContext(),ListItemsActivity.class);
            listItems.putExtra("ListType", 2);
            // Request code 2 matches the karaoke screen's new-releases launches.
            this.activity.startActivityForResult(listItems, 2);
            AnalyticsTracker.trackScreen("[PFX]new_releases[SFX]",arg0.getContext());
        }
        else
        {
            if (AppConfig.subscribed)
            {
                Intent purchase = new Intent(this.activity.activity,SubscriptionActivity.class);
                // ListType 12 with IsPurchasing true opens SubscriptionActivity in purchase mode.
                purchase.putExtra("ListType", 12);
                purchase.putExtra("IsPurchasing", true);
                this.activity.activity.startActivityForResult(purchase, 0);
                AnalyticsTracker.trackScreen("[PFX]show_vip_options[SFX]",this.activity.activity);
            }
            else
            {
                this.activity.subscriptionDialog = DialogHelper.showSubscriptionDialog(this.activity.activity);
            }
        }
    }
}
