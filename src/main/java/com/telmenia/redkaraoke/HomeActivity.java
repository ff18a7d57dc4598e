/*
 * Builds the home screen inside a tabbed parent and wires its buttons to tab switches, the duet
 * list, the info page and subscription flows. Its search field hands non-empty queries to
 * DialogHelper.search. onCreate casts getParent() to RedKaraokeActivity, so this activity must be
 * hosted by that parent, because the cast fails for any other parent class. onResume refreshes the
 * promotional label by membership and, for an unsubscribed user with a pending purchase, shows the
 * subscription dialog once. onPause dismisses both dialog fields, and onStart and onStop open and
 * close a Flurry analytics session.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.helpers.DialogHelper;
import com.telmenia.redkaraoke.singrecord.internetBrowser;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Random;

	public class HomeActivity extends Activity {


	/**
	 * Last blank-search alert, kept so onPause can dismiss it.
	 */
	AlertDialog dialog;
	/**
	 * Subscription dialog from onResume, MyKaraokeListener or AdBannerListener. Only the last one
	 * shown is kept for dismissal in onPause.
	 */
	Dialog subscriptionDialog;
	/**
	 * Static flag shared by every instance. onResume clears it only when it actually shows the
	 * subscription dialog, so the flag stays set while the user is subscribed.
	 */
	public static boolean pendingPurchase = false;

	/**
	 * The same object as this, assigned in onCreate. The listeners use it as the Context for
	 * dialogs and intents.
	 */
	Activity activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    
		// Above API level 9 the main thread may do disk and network work without StrictMode
		// flagging it.
		if (Build.VERSION.SDK_INT > 9) {
        	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        	StrictMode.setThreadPolicy(policy);
    	}
	    

         if (Build.VERSION.SDK_INT < 9) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
         }
		DialogHelper.setup(this,true);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);

		// Looked up early, but its click listener is attached only at the end of onCreate.
		View rlayout = findViewById(R.id.RelativeLayoutAd);

		activity = this;

		// The host tab activity. The tab listeners call its switchTab with 1, 2 or 3.
		RedKaraokeActivity mama = (RedKaraokeActivity) this.getParent();

		View v = findViewById(R.id.btnShowKaraokes);
		v.setOnClickListener(new KaraokeTabListener(this, mama));
		
		v = findViewById(R.id.btnShowRecordings);
		v.setOnClickListener(new RecordingsTabListener(this, mama));
		
		v = findViewById(R.id.btnShowMyKaraoke);
		v.setOnClickListener(new MyKaraokeListener(this, mama));
		
		v = findViewById(R.id.btnShowInfo);
        v.setOnClickListener(new InfoButtonListener(this));
        
                	
        v = findViewById(R.id.btnShowDuo);
		v.setOnClickListener(new DuoButtonListener(this));
        
    	AutoCompleteTextView searchView = (AutoCompleteTextView) findViewById((R.id.txtSearch));
    	searchView.setHint(this.getString(R.string.karaokesearch));
    	
    	// Cloned so the dropdown works on its own shallow copy of the shared search history.
    	ArrayList<String> searchHistoryClone = (ArrayList<String>)AppConfig.searchHistory.clone();
    	
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,searchHistoryClone);
    	searchView.setAdapter(adapter);
    	// The visible-password variation turns off keyboard suggestions for the query.
    	searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

    	searchView.setOnEditorActionListener(new SearchActionListener(this, searchView));
    	
    	rlayout.setOnClickListener(new AdBannerListener(this));
    		    
    }
	

	@Override
	public void onResume() {
		super.onResume();

		TextView freekaraokeText = (TextView)findViewById(R.id.lblfreekaraokes); 

		// AppConfig.membership must be non-null here. Other users get one of two strings, because
		// nextInt(2) returns 0 or 1, so each string has a one-in-two chance on every resume.
		if (AppConfig.membership.equalsIgnoreCase("VIP"))
    	{
			freekaraokeText.setText(R.string.listanovedades);

    	}
		else
		{
     		Random rand = new Random();
    		int n = rand.nextInt(2);
    		if (n == 0)
    		{
    			freekaraokeText.setText(R.string.freetovip1);
    		}
    		else
    		{
    			freekaraokeText.setText(R.string.freetovip2);
    		}
      	}
		

		// Shown once per pending purchase: the flag is cleared in the same step that opens the
		// dialog, so later resumes do not show it again.
		if (HomeActivity.pendingPurchase)
		{
			if (!AppConfig.subscribed)
			{
				HomeActivity.pendingPurchase = false;
				subscriptionDialog = DialogHelper.showSubscriptionDialog(this);
			}
		}
	}

	 @Override
	    protected void onStart() {
	        super.onStart();
	        // Each onStart opens a Flurry session, and the matching onEndSession runs in onStop.
	        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	        
	 }

	    @Override
	    public void onStop() {
	        super.onStop();
	        FlurryAgent.onEndSession(this);
	        
	    }

	
	@Override
	public void onPause() {
		super.onPause();
		// Both dialogs are dismissed on pause so neither outlives the screen's window.
		if (dialog != null)
		{
			dialog.dismiss();
		}
		if (subscriptionDialog != null)
		{
			subscriptionDialog.dismiss();
		}

	}


	/**
	 * Switches the host tab activity to tab 1.
	 */
	private static final class KaraokeTabListener implements View.OnClickListener {
	             final HomeActivity activity;
				private final RedKaraokeActivity parentActivity;

				 KaraokeTabListener(HomeActivity activity, RedKaraokeActivity parentActivity)

				 {
					 this.activity = activity;
					 this.parentActivity = parentActivity;
				 }
     
				 @Override
				 public final void onClick(View v) {
				     this.parentActivity.switchTab(1);
				 }
	 }

	/**
	 * Switches the host tab activity to tab 2.
	 */
	private static final class RecordingsTabListener implements View.OnClickListener {
	             final HomeActivity activity;
				private final RedKaraokeActivity parentActivity;

				 RecordingsTabListener(HomeActivity activity, RedKaraokeActivity parentActivity)

				 {
					 this.activity = activity;
					 this.parentActivity = parentActivity;
				 }
     
				 @Override
				 public final void onClick(View v) {
				     this.parentActivity.switchTab(2);
				 }
	 }

	/**
	 * The checks run in order. An unsubscribed user gets the subscription dialog, and a subscribed
	 * user who is not logged in is sent to tab 3. Only a subscribed, logged-in user opens
	 * MyKaraokeActivity.
	 */
	private static final class MyKaraokeListener implements View.OnClickListener {

	    final HomeActivity activity;
		private final RedKaraokeActivity parentActivity;

		MyKaraokeListener(HomeActivity activity, RedKaraokeActivity parentActivity) 

		{
			this.activity = activity;
			this.parentActivity = parentActivity;
		}

		@Override
		public final void onClick(View view) {
		    if (!AppConfig.subscribed)
			{
				// activity.activity is the HomeActivity itself, used as the dialog's Context. The
				// dialog is stored so onPause can dismiss it.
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

	private static final class InfoButtonListener implements View.OnClickListener {
	     final HomeActivity activity;


		 InfoButtonListener(HomeActivity activity)

		 {
			 this.activity = activity;
		 }

	 	@Override
	 	public final void onClick(View v) {

			// The info page opens only when login is not required, with AppConfig.language as the
			// page language. Otherwise the tap does nothing.
			if (!AppConfig.loginRequired)
			{
				Intent infoActivity = new Intent(v.getContext(),internetBrowser.class);
	            infoActivity.putExtra("url", "http://www.songapp.example/android/info.php?language=" + AppConfig.language);
				this.activity.startActivityForResult(infoActivity, 0);


		    	AnalyticsTracker.trackScreen("[PFX]info[SFX]",v.getContext());

			}
	 	}
	 }

	/**
	 * Opens ListItemsActivity with ListType 16 under request code 0.
	 */
	private static final class DuoButtonListener implements View.OnClickListener {
	     final HomeActivity activity;


		 DuoButtonListener(HomeActivity activity)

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

	private static final class SearchActionListener implements TextView.OnEditorActionListener {

	    private final AutoCompleteTextView searchView;
	    final HomeActivity activity;

	    SearchActionListener(HomeActivity activity, AutoCompleteTextView searchView)
		{
			this.activity = activity;
			this.searchView = searchView;
		}
		@Override
		public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	    	// Acts only on Done. Non-empty text goes to DialogHelper.search, and empty text shows
	    	// an alert stored in dialog. Returning false leaves the editor's default handling in
	    	// place.
	    	if (actionId == EditorInfo.IME_ACTION_DONE)
			{
	            searchView.dismissDropDown();
			   	String searchValue = searchView.getText().toString();
			   	if (searchValue.length() > 0)
			   	{
				   	DialogHelper.search(activity.activity, searchValue);
			   	} 
			   	else
			   	{
	                activity.dialog = DialogHelper.showAlert(v.getContext(),R.string.btnsearch, R.string.errblanksearch);
			   	}
			   	
			}
			return false;
		}
	}

	/**
	 * Has three outcomes. VIP members open ListItemsActivity with ListType 2 under request code 2.
	 * Subscribed non-VIP users open SubscriptionActivity with ListType 12 and IsPurchasing set.
	 * Everyone else gets the subscription dialog.
	 */
	private static final class AdBannerListener implements View.OnClickListener {
	             final HomeActivity activity;



		AdBannerListener(HomeActivity activity )

		 {
			 this.activity = activity;
		 }
     
		@Override
	    public final void onClick(View arg0) {
	        // AppConfig.membership must be non-null, and the match ignores case, so "vip" also
	        // counts.
	        if (AppConfig.membership.equalsIgnoreCase("VIP"))
	        {
	            Intent listItems = new Intent(arg0.getContext(),ListItemsActivity.class);
	            listItems.putExtra("ListType", 2);
	            this.activity.startActivityForResult(listItems, 2);
	            AnalyticsTracker.trackScreen("[PFX]new_releases[SFX]",arg0.getContext());
	        }
	        else
	        {
	            if (AppConfig.subscribed)
	            {
	                Intent purchase = new Intent(this.activity.activity,SubscriptionActivity.class);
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
}
