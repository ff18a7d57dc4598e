/*
 * Karaoke menu screen shown as a tab. Four buttons open list or category screens, and a search
 * field passes non-empty queries to DialogHelper.search. The info button opens a web page when
 * login is not required, and the ad banner routes users by group and subscription. Every onResume
 * runs DialogHelper.setup and refreshes the promotional label from AppConfig.userGroup. Back
 * switches the static tab host to tab 0 instead of finishing, onPause dismisses both dialog
 * fields, and onStart and onStop bracket a Flurry session.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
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

public class KaraokeActivity extends Activity {

	/**
	 * The same object as this, assigned in onCreate. The banner and search listeners use it as the
	 * Context.
	 */
	Activity activity;
	/**
	 * Blank-search alert from SearchActionListener, dismissed in onPause.
	 */
	AlertDialog alertDialog;
	/**
	 * Subscription dialog from AdBannerListener, dismissed in onPause.
	 */
	Dialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         // Below API level 9 the screen is forced to landscape.
         if (Build.VERSION.SDK_INT < 9) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
         }

		setContentView(R.layout.karaokes);
		
		activity = this;
		
		// Free
		View freekaraoke = findViewById(R.id.btnShowKaraokesFree);
		freekaraoke.setOnClickListener(new FreeKaraokesListener(this));	
		
		// New
		View newkaraoke = findViewById(R.id.btnShowKaraokesNew);
		newkaraoke.setOnClickListener(new NewKaraokesListener(this));
		
		// Categories
		View categories = findViewById(R.id.btnShowKaraokesCategories);
		categories.setOnClickListener(new CategoriesListener(this));
		
		
    	// Recommended
		View recommended = findViewById(R.id.btnShowKaraokesSearch);
        recommended.setOnClickListener(new RecommendedListener(this));
        
		
    	// Smart Search
    	AutoCompleteTextView searchView = (AutoCompleteTextView) findViewById((R.id.txtSearch));
    	searchView.setHint(this.getString(R.string.karaokesearch));
    	    	
     	// Cloned so the dropdown holds its own shallow copy of the shared search history.
     	ArrayList<String> searchHistoryClone = (ArrayList<String>)AppConfig.searchHistory.clone();
    	
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,searchHistoryClone);
    	searchView.setAdapter(adapter);
    	// The visible-password variation turns off keyboard suggestions for the query.
    	searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

    	searchView.setOnEditorActionListener(new SearchActionListener(this, searchView));
    	
        View v = findViewById(R.id.btnShowInfo);
        v.setOnClickListener(new InfoButtonListener(this));
        
        View rlayout = findViewById(R.id.RelativeLayoutAd);
        rlayout.setOnClickListener(new AdBannerListener(this));
    }
    
	@Override
	public void onResume() {
		super.onResume();

		// DialogHelper.setup runs here on every resume, unlike the other screens, which call it
		// once in onCreate.
		DialogHelper.setup(this,true);
		TextView freekaraokeText = (TextView)findViewById(R.id.lblfreekaraokes); 

		// userGroup must be non-null; non-VIP users get one of two upsell texts chosen at random.
		if (AppConfig.userGroup.equalsIgnoreCase("VIP"))
    	{
			freekaraokeText.setText(R.string.listanovedades);

    	}
		else
		{
     		// nextInt(2) yields 0 or 1, so each of the two strings has a one-in-two chance on
     		// every resume.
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
	}

	 @Override
	    protected void onStart() {
	        super.onStart();
	        // Opens a Flurry session on each start, paired with onEndSession in onStop.
	        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	        
	 }

	    @Override
	    public void onStop() {
	        super.onStop();
	        FlurryAgent.onEndSession(this);
	        
	    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	@Override
	  public void onBackPressed() {
	    // super is not called, so Back never finishes this activity; it only shows tab 0.
	    // RedKaraokeActivity.tabHost must already be set, or this call fails.
	    RedKaraokeActivity.tabHost.setCurrentTab(0);
	    return;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Both dialogs are dismissed on pause so neither outlives the window.
		if (alertDialog != null)
		{
			alertDialog.dismiss();
		}
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}

	/**
	 * Opens ListItemsActivity with ListType 20 under request code 0 and tracks the free karaokes
	 * screen.
	 */
	private static final class FreeKaraokesListener implements View.OnClickListener {

	    final KaraokeActivity activity;
		FreeKaraokesListener(KaraokeActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onClick(View v) {
			Intent listItems = new Intent(v.getContext(), ListItemsActivity.class);
	    
			listItems.putExtra("ListType", 20);
	
			this.activity.startActivityForResult(listItems, 0);
	
			AnalyticsTracker.trackScreen("[PFX]free_karaokes[SFX]",v.getContext());
		}
	}

	/**
	 * Opens ListItemsActivity with ListType 2 under request code 2, the same list and code the VIP
	 * banner uses.
	 */
	private static final class NewKaraokesListener implements View.OnClickListener {

	    final KaraokeActivity activity;
		NewKaraokesListener(KaraokeActivity activity) {
			this.activity = activity;
		}
	
		@Override
		public final void onClick(View v) {
			Intent listItems = new Intent(v.getContext(), ListItemsActivity.class);
	    
			listItems.putExtra("ListType", 2);
	
			this.activity.startActivityForResult(listItems, 2);
	
			AnalyticsTracker.trackScreen("[PFX]new_releases[SFX]",v.getContext());				
		}
	}

	/**
	 * Opens KaraokeCategories under request code 0 and tracks the categories screen.
	 */
	private static final class CategoriesListener implements View.OnClickListener {

	    final KaraokeActivity activity;
		CategoriesListener(KaraokeActivity activity) {
			this.activity = activity;
		}
	
		@Override
		public final void onClick(View v) {
		    Intent categoriesActivity = new Intent(v.getContext(),KaraokeCategories.class);

			this.activity.startActivityForResult(categoriesActivity, 0);
		
			AnalyticsTracker.trackScreen("[PFX]all_categories[SFX]",v.getContext());
		}
	}

	/**
	 * Opens ListItemsActivity with ListType 4 and the isRecommended flag under request code 2. No
	 * analytics call is made.
	 */
	private static final class RecommendedListener implements View.OnClickListener {
	
		final KaraokeActivity activity;
		RecommendedListener(KaraokeActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public final void onClick(View v) {
			Intent listItems = new Intent(v.getContext(),ListItemsActivity.class);
	    
			listItems.putExtra("ListType", 4);
			listItems.putExtra("isRecommended", true);
	
			this.activity.startActivityForResult(listItems, 2);
		}
	}

	private static final class SearchActionListener implements TextView.OnEditorActionListener {

	    private final AutoCompleteTextView searchView;

	    final KaraokeActivity activity;
		SearchActionListener(KaraokeActivity activity, AutoCompleteTextView searchView)
		{
			this.activity = activity;
			this.searchView = searchView;
		}
	
		@Override
		public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Acts only on Done. Non-empty text goes to DialogHelper.search, and empty text shows
			// an alert stored in alertDialog. Returning false keeps the editor's default handling.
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
	                activity.alertDialog = DialogHelper.showAlert(v.getContext(),R.string.btnsearch, R.string.errblanksearch);
			   	}
			   	
			}
			return false;

		}
	}

	private static final class InfoButtonListener implements View.OnClickListener {

	    final KaraokeActivity activity;
		InfoButtonListener(KaraokeActivity activity) {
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
				activity.startActivityForResult(infoActivity, 0);


		    	AnalyticsTracker.trackScreen("[PFX]info[SFX]",v.getContext());

			}
		}
	}

	private static final class AdBannerListener implements View.OnClickListener {

	    final KaraokeActivity activity;
		AdBannerListener(KaraokeActivity activity) {
			this.activity = activity;
		}
	
		@Override
		public final void onClick(View arg0) {
			// AppConfig.userGroup must be non-null and is compared ignoring case. VIP users open
			// the new releases list, and subscribed non-VIP users open SubscriptionActivity in
			// purchase mode with ListType 12. Everyone else gets the subscription dialog, stored
			// in dialog for onPause.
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

			    	purchase.putExtra("ListType", 12);
			    	purchase.putExtra("IsPurchasing", true);
					activity.activity.startActivityForResult(purchase, 0);
					AnalyticsTracker.trackScreen("[PFX]show_vip_options[SFX]",activity.activity);

				}
				else
				{
					activity.dialog = DialogHelper.showSubscriptionDialog(activity.activity);

	   			}
			}
		}
	}
}
