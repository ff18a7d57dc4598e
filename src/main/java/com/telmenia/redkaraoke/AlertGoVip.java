/*
 * Dialog-style screen offering a VIP upgrade. One button opens the subscription screen in purchase
 * mode and closes this one, another just closes it, and a third is hidden from the start. The
 * activity reference kept in a field lets the anonymous click listeners start activities and
 * finish this screen.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.helpers.DialogHelper;

import java.util.HashMap;

public class AlertGoVip extends Activity {	
	Activity activity;
	// Called when the activity is first created.
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		DialogHelper.setup(activity, false);
		setContentView(R.layout.alertgovip);
		
		Bundle extras;
		// The launching intent must carry extras, because getExtras returns null otherwise and the
		// next line would throw.
		extras = getIntent().getExtras();
		extras.getString("SongId");
		
		View btnGoVip=(View)findViewById(R.id.btn_goVip);
		btnGoVip.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentl = new Intent(activity, SubscriptionActivity.class);
				intentl.putExtra("ListType", 12);
				intentl.putExtra("IsPurchasing", true);
				// Finishing right after the launch means this screen does not stay around to
				// receive the subscription screen's result for request code 0.
				activity.startActivityForResult(intentl, 0);
    			AnalyticsTracker.trackScreen("[PFX]show_vip_options[SFX]",activity);
    			activity.finish();    			
			}
		});
		
		View btnSingDuet=(View)findViewById(R.id.btn_singDuet);
		btnSingDuet.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		new HashMap<String, String>();
		View btnGetDais=(View)findViewById(R.id.btn_getDais);
		// Hidden from the start, so its empty listener is never reached by a tap.
		btnGetDais.setVisibility(View.GONE);
		btnGetDais.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
			}
		});
    }
	
	@Override
	public void onResume() {		
		super.onResume();
	}

	@Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    public void onPause() {	
    	super.onPause();      
    }
}
