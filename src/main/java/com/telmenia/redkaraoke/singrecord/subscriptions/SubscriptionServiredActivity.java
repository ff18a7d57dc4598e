/*
 * Shows a card form (holder, number, expiry month and year, security code) and submits the details
 * to the web service on a background thread as a subscription payment. onCreate builds the form:
 * it fills the year spinner, styles the inputs and wires the header icons. The Continue handler
 * reads the fields and runs validateInput. Only if validation passes does it show a LoadingDialog
 * and start the payment thread. An "OK" reply marks the shared UserSession profile as a recurring
 * VIP subscription, finishes AppConfig.currentActivity, logs the purchase and shows a success
 * dialog. Any other reply is shown with a retry prompt, and onPause dismisses whatever dialogs the
 * fields still hold.
 */
package com.telmenia.redkaraoke.singrecord.subscriptions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.analytics.AnalyticsDispatcher;
import com.telmenia.redkaraoke.singrecord.analytics.PurchaseEvent2;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SubscriptionServiredActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// Below API 9 the screen is pinned to landscape; at exactly API 9 neither this nor the
		// StrictMode block below runs.
		if (Build.VERSION.SDK_INT < 9) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		// Above API 9 the main thread's policy is replaced with one that permits every operation.
		if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
		
		// Kept so the anonymous listeners and the worker thread can use the activity as a context
		// and call runOnUiThread.
		activity = this;
		
        // If there are no extras, getExtras returns null and the catch leaves trialMode false; a
        // bundle without "isTrial" also yields false from getBoolean.
        try
         {
              Bundle parms = getIntent().getExtras();
              trialMode = parms.getBoolean("isTrial");
         }catch (Exception e)
         {
              trialMode = false;
         }
                
		// Inflate layout
		setContentView(R.layout.subsservired);
		
		// Year combo
		List<String> years = new ArrayList<String>();
		// Nineteen entries starting at the current year: if the year is Y, the list runs from Y to
		// Y+18.
		int startYear = Calendar.getInstance().get(Calendar.YEAR);
		int i = startYear;
		for (; i < startYear+19; i++) {
		    years.add(String.valueOf(i));
		}
		 
		ArrayAdapter<String> adapterYears = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, years);
		adapterYears.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		((Spinner)findViewById(R.id.spYearCard)).setAdapter(adapterYears);
		
		// Continue button
		findViewById(R.id.btnContinue).setOnClickListener(new OnClickListener() {
	         public void onClick(final View v) {
	        	 final String cardHolder = ((TextView) findViewById(R.id.txtCardHolder)).getText().toString().trim();
	        	 // All whitespace is stripped, so a number typed in space-separated groups is sent
	        	 // as one run of characters and the length check counts only those.
	        	 final String cardNumber = ((TextView) findViewById(R.id.txtNumCard)).getText().toString().trim().replaceAll("\\s+","");
	        	 // Month is the spinner position plus one, unpadded: position 0 sends "1",
	        	 // position 11 sends "12".
	        	 final String month = String.valueOf(((Spinner) findViewById(R.id.spMonthCard)).getSelectedItemPosition()+1);
	        	 final String expiryYear = ((Spinner) findViewById(R.id.spYearCard)).getSelectedItem().toString();
	        	 final String csc = ((TextView) findViewById(R.id.txtCscCard)).getText().toString().trim();
	        	 
	        	 // On failure validateInput has already shown its own alert and nothing is sent.
	        	 if (validateInput(v, cardHolder, cardNumber, csc)) {
	        		 loadingDialog = new LoadingDialog(activity, R.string.loading);
	        		 // show is skipped while the activity is finishing so no window is opened for
	        		 // a closing activity.
	        		 if(!activity.isFinishing())
	        			 loadingDialog.show();

	        		 Thread thread = new Thread(new Runnable(){
	     			    @Override
	     			    public void run() {
	     			    	new RedKaraokeWebService();
	     			    	// Blocking network call, which is why it runs on this thread;
	     			    	// trialMode and the AppConfig language and country go with the card
	     			    	// data.
	     			    	final String response = RedKaraokeWebService.submitCardPayment(cardNumber, csc, month, expiryYear, AppConfig.language, trialMode, AppConfig.country); 
	     						
	     			    	// Only a case-insensitive "OK" counts as success; any other text is
	     			    	// treated as an error message and shown to the user.
	     			    	if (response.equalsIgnoreCase("OK")) {
	    			    		UserSession.getInstance().getUserProfile().strUserProfileGroup = "VIP";
	     			    		// The profile is updated again on the UI thread with recurring "1"
	     			    		// and payment API "11", the values UnsubscriptionActivity reads to
	     			    		// choose which panel to show.
	     			    		activity.runOnUiThread(new Runnable(){
	     			    			public void run(){
	     			    				UserSession.getInstance().getUserProfile().strUserProfileGroup = "VIP";
	     								UserSession.getInstance().getUserProfile().strUserProfileRecurring = "1";
	     								UserSession.getInstance().getUserProfile().strUserProfilePaymentapi = "11"; // Code for Servired
	     								
	     								// AppConfig.language picks the VIP type: "rkweek" gives
	     								// Weekly, "rkyear" Yearly, anything else Monthly;
	     								// UnsubscriptionActivity compares these case-insensitively
	     								// for its text.
	     								if (AppConfig.language.equalsIgnoreCase("rkweek")) {
	     									UserSession.getInstance().getUserProfile().strUserProfileVipType = "Weekly";
	     								} else if (AppConfig.language.equalsIgnoreCase("rkyear")) {
	     									UserSession.getInstance().getUserProfile().strUserProfileVipType = "Yearly";
	     								} else {
	     									UserSession.getInstance().getUserProfile().strUserProfileVipType = "Monthly";
	     								}
	     								
	     								// Closes whatever activity AppConfig.currentActivity
	     								// holds; any exception is swallowed so the success steps
	     								// below still run.
	     								try
	         					    	{
	         					    		if(AppConfig.currentActivity != null) {
	         					    			AppConfig.currentActivity.finish();
	         					    		}
	         					    	}catch (Exception e)
	         					    	{
	         					    		
	         					    	}
	     								AnalyticsDispatcher.dispatch(new PurchaseEvent2((float)AppConfig.progress, AppConfig.recordingPath, AppConfig.language, AppConfig.userId, "Servired"));
	     								// Stored in the field so onPause can dismiss it.
	     								dialog = RecordDialogs.showAlertOkFinish(activity, R.string.subscription, R.string.successfulpurchase);
	     								AnalyticsTracker.trackScreen ("[PFX]vip_purchased[SFX]",activity);
	     								// Facebook purchase logging is best effort; an exception
	     								// here is ignored.
	     								try{
											AppEventsLogger logger = AppEventsLogger.newLogger(activity);
											logger.logEvent("fb_mobile_purchase");
										}catch(Exception e){}
	     			    			}
	     			    		});
	     			    	} else {
	     			    		activity.runOnUiThread(new Runnable(){
	     			    			public void run(){
	     			    				dialog = RecordDialogs.showAlertOk(activity, getString(R.string.subscription), response + "\n" + getString(R.string.tryagain));
	     			    			}
	     			    		});
	     			    	}
	     						
	     			    	// Runs as soon as the result runnable is posted, not after it has run,
	     			    	// so the loading dialog can close before the result dialog appears.
	     			    	if(loadingDialog != null && !isFinishing())
	     			    		loadingDialog.dismiss();
	     			    }
	     			});

				thread.start();
	        	 }
	        }
		});
		
		// The three inputs get the same font slot, single-line mode and no-suggestions input type;
		// holder and number use the Next action and the security code ends with Done.
		TextView ctext = ((TextView) findViewById(R.id.txtCardHolder));
		ctext.setTypeface(FontManager.getInstance().getTypeface(this, 2));
		ctext.setSingleLine(true);
		ctext.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		ctext.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		TextView cnumber = ((TextView) findViewById(R.id.txtNumCard));
		cnumber.setTypeface(FontManager.getInstance().getTypeface(this, 2));
		cnumber.setSingleLine(true);
		cnumber.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		cnumber.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		TextView ccsc = ((TextView) findViewById(R.id.txtCscCard));
		ccsc.setTypeface(FontManager.getInstance().getTypeface(this, 2));
		ccsc.setSingleLine(true);
		ccsc.setImeOptions(EditorInfo.IME_ACTION_DONE);
		ccsc.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	    	    	    
		// GUI
		Typeface fntawesome = FontManager.getInstance().getTypeface(this, 0);
		
		// The left icon closes this screen; its glyph comes from the font in FontManager slot 0.
		TextView txticon = (TextView)findViewById(R.id.icLeft);
		txticon.setTypeface(fntawesome);
		txticon.setText("\uf135");			
		txticon.setOnClickListener(new OnClickListener() { 
		    public void onClick(View v) {				    	
		        finish();
		    }
		});
		((TextView)findViewById(R.id.TextTitle)).setText(getString(R.string.menu_lateral6));

		// The other header icons get the same font but empty text.
		txticon = (TextView)findViewById(R.id.icArrowUp);
		txticon.setTypeface(fntawesome);
		txticon.setText("");
		
		txticon = (TextView)findViewById(R.id.icArrowDown);
		txticon.setTypeface(fntawesome);
		txticon.setText("");
		
		txticon = (TextView)findViewById(R.id.icRight);
		txticon.setTypeface(fntawesome);
		txticon.setText("");
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Paired with deactivateApp in onPause.
		AppEventsLogger.activateApp(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
    
    @Override
	public void onStop() {
    	super.onStop();
	}     
    
    /**
     * Set from the "isTrial" extra in onCreate and sent with every payment request.
     */
    private boolean trialMode = false;
    private AlertDialog alertDialog;
    private LoadingDialog loadingDialog;
    /**
     * Holds the latest alert, from validation or the payment result, so onPause can dismiss it.
     */
    private Dialog dialog;
    private Activity activity;
    
    /**
     * Checks only lengths: number 1–50 characters, security code exactly 3 or 4, holder 1–100.
     * Each failing check appends its message, so all errors appear in one dialog. For example, an
     * empty number and a 2-character code give cardinvalid followed by cscinvalid. Returns true
     * only when every check passes, and v supplies the dialog's context.
     */
    final boolean validateInput(View v, String cardHolder, String cardNum, String cardCsc) {
    	boolean cancel = false;
    	
    	String sError = "";
		if (cardNum.length() <= 50 &&  cardNum.length() > 0) {
			
		} else {
			sError = sError + getString(R.string.cardinvalid);
			cancel = true;
		}
		
		if (cardCsc.length() != 3 && cardCsc.length() != 4) {
			sError = sError + getString(R.string.cscinvalid);
			cancel = true;
		}
		
		if (cardHolder.length() <= 100 &&  cardHolder.length() > 0) {
			
		} else {
			sError = sError + getString(R.string.cardholderinvalid);
			cancel = true;
		}
		
		if (cancel) {
			 dialog = RecordDialogs.showAlertOk(v.getContext(), getString(R.string.regko7), sError);
			 return false;
		} else {
			return true;
		}
    }
    
	/**
	 * The alert and general dialogs are dismissed only if the activity is not finishing, the
	 * loading dialog always, and the Facebook session is closed to match onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		if (alertDialog != null && !isFinishing()) {
			alertDialog.dismiss();
		}
		
		if (dialog!= null && !isFinishing()) {
			dialog.dismiss();
		}
		
		AppEventsLogger.deactivateApp(this);
		
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
}
