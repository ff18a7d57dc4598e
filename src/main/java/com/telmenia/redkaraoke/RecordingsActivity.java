/*
 * Menu screen whose buttons and search box each open another screen through
 * startActivityForResult. Most lists are served by GalleryRecordingActivity, which is told which
 * list to show through the "iListType" extra; searches also pass "SearchTerms". "My recordings"
 * needs a non-empty AppConfig.userId, and the info page needs AppConfig.loginRequired to be false.
 * The dialogs it shows are kept in fields so onPause can dismiss them, and Back switches tabs
 * instead of closing the activity.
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
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.helpers.DialogHelper;
import com.telmenia.redkaraoke.singrecord.internetBrowser;

import java.util.ArrayList;

public class RecordingsActivity extends Activity{
	
	Activity activity;
	/**
	 * Last search-error alert and last login dialog shown; each field is replaced on every new
	 * show, so only the most recent one is dismissed in onPause.
	 */
	AlertDialog searchDialog;
	Dialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//set the screen orientation
		if(Build.VERSION.SDK_INT<9){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		// set the content view
		setContentView(R.layout.recordings);

		//save app context
		activity = this;

		//show my recordings
		findViewById(R.id.btnShowMyRecordings).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {	
				//check if we have a session
				if(AppConfig.userId.length()<=0){
					// An empty userId means no session, so the login dialog is shown instead of
					// opening the list.
					dialog = DialogHelper.showLoginDialog(activity);
				}else{
					// Create new Intent to entry the app
					Intent intent = new Intent(view.getContext(), MyRecordingsSelection.class);					
					intent.putExtra("Username", AppConfig.userName);
    				activity.startActivityForResult(intent, 0);								
				}
			}
		});	

		//show latest recordings
		findViewById(R.id.btnShowLatestRecordings).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {			   
			     // Create new Intent to entry the app
                 Intent intent = new Intent(view.getContext(), GalleryRecordingActivity.class);
                 // The list type chosen here is 4; the ranking button sends 2, duo sends 1 and a
                 // search sends 3.
                 intent.putExtra("iListType", 4);
				 activity.startActivityForResult(intent, 0);

				//track
				AnalyticsTracker.trackScreen("[PFX]last_recordings[SFX]", view.getContext());
			}
		});	

		//show ranking recordings
		findViewById(R.id.btnShowRankingRecordings).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {			   
			    // Create new Intent to entry the app
                 Intent intent = new Intent(view.getContext(), GalleryRecordingActivity.class);
                 intent.putExtra("iListType", 2);
				 activity.startActivityForResult(intent, 0);								
			}
		});	
		
		//show DUO recordings
		findViewById(R.id.btnShowDuo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {			   
			    // Create new Intent to entry the app
                 Intent intent = new Intent(view.getContext(), GalleryRecordingActivity.class);
				intent.putExtra("iListType", 1);
		 		activity.startActivityForResult(intent, 0);								
			}
		});	
		
		//search textbox
		final AutoCompleteTextView txtSearch = (AutoCompleteTextView)findViewById(R.id.txtSearch);
		
		txtSearch.setHint(getString(R.string.recordingsearch));
		@SuppressWarnings("unchecked")
		ArrayList<String> values = (ArrayList<String>) AppConfig.searchHistory.clone();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, values);
		txtSearch.setAdapter(adapter);
		// Text class combined with the visible-password variation, so typed search terms are
		// treated as plain visible text.
		txtSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		
		//search button event
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() 
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
            {
                // Only the Done action starts a search; returning false below leaves the event
                // unconsumed, so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) 
                {
                	//search terms
        			txtSearch.dismissDropDown();
        			String searchText = txtSearch.getText().toString();
        			// Only a zero-length entry is rejected; a single space has length 1 and is
        			// sent as a search term.
        			if(searchText.length()>0){
        				Intent intent = new Intent(v.getContext(), GalleryRecordingActivity.class);
        				intent.putExtra("iListType", 3);
        				intent.putExtra("SearchTerms", searchText);
        				activity.startActivityForResult(intent, 0);
        				
        				//track in analytics
                    	AnalyticsTracker.trackScreen("[PFX]search_recording[SFX]?keywords="+searchText, v.getContext());
        			}else{
        				// Kept in searchDialog so onPause can dismiss it.
        				searchDialog = DialogHelper.showAlert(v.getContext(), R.string.btnsearch, R.string.errblanksearch);
        			}
                }
                return false;
            }
        });
		
		//credits
		View btnShowInfo = findViewById(R.id.btnShowInfo);
		btnShowInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {		
				
				//show credits only if no login is required
				if(!AppConfig.loginRequired){
					//credits activity
					Intent intent = new Intent(view.getContext(), internetBrowser.class);
					// The app language is appended as the query value, so each language gets its
					// own info page.
					String language = "http://www.singalong.example/android/info.php?language="+AppConfig.language;				
					intent.putExtra("url", language);
	 				activity.startActivityForResult(intent, 0);
	 				
	 				//track
	 				AnalyticsTracker.trackScreen("[PFX]info[SFX]", view.getContext());
				}
			}
		});

	}

	@Override
	public void onResume(){
		super.onResume();
		
		DialogHelper.setup(this, true);
		
	}

	@Override
	protected void onStart(){
		super.onStart();
		
		//start the Flurry session
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	 
	@Override
	public void onStop(){
		super.onStop();
		
		//end the Flurry session
		FlurryAgent.onEndSession(this);
	}
	
	@Override
    public void onBackPressed() { 
        //go back to the first tab
		RedKaraokeActivity.tabHost.setCurrentTab(0);
    } 
	
	@Override
	public void onPause(){
		super.onPause();
		
		//close all dialogs
		if(searchDialog != null)searchDialog.dismiss();
		if(dialog != null)dialog.dismiss();
	}
}
