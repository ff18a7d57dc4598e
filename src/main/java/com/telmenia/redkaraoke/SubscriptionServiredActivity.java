/*
 * Collects card details for a plan subscription, checks them locally, then submits them on a
 * background thread through ApiClient.subscribeWithCard using the plan in AppConfig.selectedPlan.
 * An OK result marks the user VIP, finishes the parent and subscription screens held in AppConfig
 * and shows a success alert. Any other result is shown with a retry prompt. The isTrial extra sets
 * the request's trial flag and chooses the info text.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.telmenia.api.ApiClient;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.helpers.DialogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SubscriptionServiredActivity extends Activity {	

	Activity activity;
	AlertDialog dialog;
	/**
	 * Stays false unless the launching intent sets isTrial. With no extras, getExtras returns
	 * null, the call throws and the catch keeps false, as happens when SubscriptionActivity's
	 * weekly button starts this screen.
	 */
	boolean isTrial = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < 9) {setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);}
        
        
        activity = this;
        try{
        	Bundle extras = getIntent().getExtras();
        	isTrial = extras.getBoolean("isTrial");
        }catch (Exception e) {
			isTrial = false;
		}
        
        DialogHelper.setup(this, true);	
        
        setContentView(R.layout.subsservired);
        
        
        

		List<String> list = new ArrayList<String>();
		Calendar cal = Calendar.getInstance();
		int currentYear = cal.get(Calendar.YEAR);
		// Offers 19 expiry years, from the current year Y through Y+18.
		for (int i = currentYear; i < currentYear + 19; i++) {
			list.add(String.valueOf(i));
		}
		ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter1
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spYearCard = (Spinner) findViewById(R.id.spYearCard);
		spYearCard.setAdapter(dataAdapter1);
	
	
	findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
			final String cardHolder = ((TextView) SubscriptionServiredActivity.this
					.findViewById(R.id.txtCardHolder)).getText().toString()
					.trim();
			final String cardNumber = ((TextView) SubscriptionServiredActivity.this
					.findViewById(R.id.txtNumCard)).getText().toString()
					.trim();
			// Spinner positions are zero-based, so the first entry (position 0) is sent as month
			// 1.
			final String expiryMonth = String.valueOf(((Spinner) SubscriptionServiredActivity.this
					.findViewById(R.id.spMonthCard)).getSelectedItemPosition() + 1);
			final String expiryYear = ((Spinner) SubscriptionServiredActivity.this
					.findViewById(R.id.spYearCard)).getSelectedItem()
					.toString();
			final String csc = ((TextView) SubscriptionServiredActivity.this
					.findViewById(R.id.txtCscCard)).getText().toString()
					.trim();
			
			// validateCard shows its own alert listing the failures, so nothing more is needed
			// when it returns false.
			if (validateCard(v,cardHolder, cardNumber, csc)) {
				// Indeterminate and not cancelable, so the form stays blocked until the background
				// call dismisses it.
				final ProgressDialog progressBar = ProgressDialog.show(activity,
						"", v.getContext().getString(R.string.loading),
						true, false);
				// The network call runs off the UI thread; every dialog and activity change is
				// posted back with runOnUiThread.
				new Thread(new Runnable() {
					public void run() {						
						ApiClient ap = new ApiClient();
						final String resultado = ap.subscribeWithCard(cardNumber, csc, expiryMonth , expiryYear, AppConfig.selectedPlan ,isTrial);
						
						// Any case of OK counts as success; any other reply is treated as an error
						// message.
						if (resultado.equalsIgnoreCase("OK")) {
							AppConfig.userType = "VIP";
							activity.runOnUiThread(new Runnable() {
								public void run() {
									AppConfig.userType = "VIP";
									
									try {
										// Finishing the stored parent and subscription screens
										// returns the user past them; failures are ignored so the
										// alert still shows.
										if (AppConfig.parentActivity != null){
											AppConfig.parentActivity.finish();
										}
										
										if (AppConfig.subscriptionActivity != null){
											AppConfig.subscriptionActivity.finish();
										}
										
									} catch (Exception e) {
									}
									
									dialog = DialogHelper.showFatalAlert(activity,R.string.subscription, R.string.successfulpurchase);
				    				AnalyticsTracker.trackScreen("[PFX]vip_purchased[SFX]", activity);
				    	    		try{
				    	    			AppEventsLogger.newLogger(activity).logEvent("fb_mobile_purchase");	    	    		
				    	    		}catch(Exception e){
				    	    		}
								}
							});
						} else {
							activity.runOnUiThread(new Runnable() {
								public void run() {

									// The server's reply text is shown as is, followed by the
									// retry prompt.
									dialog = DialogHelper.showAlert(activity,getString(R.string.subscription),resultado+"\n"+ getString(R.string.tryagain));
								}
							});
						}
						if (progressBar != null)
							progressBar.dismiss();
					}
				}).start();
			}
		}
		});	
	
	TextView lblInfo = (TextView) findViewById(R.id.lblInfo);
	// Trial sign-ups keep the layout's default info text; paid ones show the cancellation text.
	if (!isTrial){
		lblInfo.setText(getString(R.string.haztevipcancela));
	}
        
    }
    
    @Override
    public void onResume(){    	
    	super.onResume();
		
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
 
    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    
    
	/**
	 * Checks lengths only: card number 1 to 50 characters, security code exactly 3 or 4, holder 1
	 * to 100. Every failed check appends its message, so an empty form collects all three in one
	 * alert. A 5-character code such as 12345 fails the code check. Returns true only when no
	 * check failed.
	 */
	boolean validateCard(View view,String cardHolder, String cardNumber, String csc) {
		boolean isValid = true;
		String validationMessage = "";

		if (!(cardNumber.length() <= 50 && cardNumber
				.length() > 0)) {
			isValid = false;
			validationMessage += getString(R.string.cardinvalid);
		}

		if (!(csc.length() == 3 || csc.length() == 4)) {
			isValid = false;
			validationMessage += getString(R.string.cscinvalid);
		}

		if (!(cardHolder.length() <= 100 && cardHolder
				.length() > 0)) {
			isValid = false;
			validationMessage += getString(R.string.cardholderinvalid);
		}

		if (isValid == false) {
			dialog = DialogHelper.showAlert(view.getContext(),getString(R.string.regko7), validationMessage);
		}

		return isValid;
	}
    
    
    @Override
    public void onPause() {
    	super.onPause();
		// Closes a validation or result alert so it does not outlive the window.
		if (dialog != null)
			dialog.dismiss();
    }	
}
