/*
 * Shows a grid of recordings whose kind comes from the integer extra "iListType", which onCreate
 * reads once and keeps in listType. A RecordingAdapter built with that type feeds the grid and
 * also receives its scroll events. A tap opens FichaRecordingActivity with the tapped recording's
 * id and briefly shows a play icon on that cell. The search field either opens a new instance of
 * this activity with list type 3 and the search terms, or filters the adapter in place when this
 * instance already has type 3. onPause dismisses any open dialogs and releases the adapter.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.helpers.DialogHelper;
import com.telmenia.api.Recording;
import com.telmenia.redkaraoke.singrecord.internetBrowser;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;

import java.util.ArrayList;

public class GalleryRecordingActivity extends Activity {
	/**
	 * Set from the "iListType" extra. Values 1 to 4 pick the title text and icon, and any other
	 * value keeps the layout's defaults. Type 3 marks a search list, which SearchActionListener
	 * filters in place instead of opening another screen.
	 */
	int listType;
	/**
	 * Static reference to the most recently created instance, assigned in onCreate before the
	 * adapter is built from it.
	 */
	public static Activity current;
	RecordingAdapter adapter;
	/**
	 * Dismissed in onPause whenever it is non-null.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Holds the blank-search alert shown by SearchActionListener, so onPause can dismiss it before
	 * the window goes away.
	 */
	AlertDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Above API level 9 the main thread is allowed every operation, including disk and network
		// access, that StrictMode would otherwise flag.
		if (Build.VERSION.SDK_INT > 9) {
        	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        	StrictMode.setThreadPolicy(policy);
    	}
	    
		// getExtras() returns null when the intent carries no extras, so callers must always
		// supply a bundle. A missing "iListType" key reads as 0, which matches none of the title
		// cases.
		Bundle extras = getIntent().getExtras();
		listType = extras.getInt("iListType");

		// Below API level 9 the screen is forced to landscape.
		if (Build.VERSION.SDK_INT < 9) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
		DialogHelper.setup(this,true);
		
		// requestWindowFeature must come before setContentView, because the platform rejects
		// feature requests once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.galleryrecordings);

		// Assigned before the adapter is constructed, because the adapter receives current rather
		// than this.
		current = this;

		GridView listItems = (GridView) findViewById(R.id.gridview);
		listItems.setBackgroundColor(Color.WHITE);
		
		adapter = new RecordingAdapter(GalleryRecordingActivity.current,listType);

		listItems.setAdapter(adapter);
		listItems.setOnItemClickListener(new RecordingItemClickListener(this));
		// the adapter also handles the grid's scroll events
		listItems.setOnScrollListener((AbsListView.OnScrollListener)listItems.getAdapter());
		
		AutoCompleteTextView searchView = (AutoCompleteTextView) findViewById((R.id.txtSearch));
    	searchView.setHint(this.getString(R.string.recordingsearch));
    	// The shared history list is cloned, so the dropdown gets its own shallow copy and later
    	// changes to AppConfig.searchHistory do not alter it.
    	ArrayList<String> searchHistoryClone = (ArrayList<String>)AppConfig.searchHistory.clone();
    	ArrayAdapter<String> sadapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,searchHistoryClone);
    	
    	// The visible-password variation turns off keyboard suggestions and autocorrection for the
    	// search text.
    	searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    	
    	searchView.setOnEditorActionListener(new SearchActionListener(this, searchView));
    	
    	View v = findViewById(R.id.btnShowInfo);
        v.setOnClickListener(new InfoButtonListener(this));
        TextView titleText = (TextView)findViewById(R.id.textrecs);
        ImageView titleImage = (ImageView)findViewById(R.id.imagerecord);

        // Picks the header text and icon from listType. Types 2, 3 and 4 share the same icon and
        // differ only in text.
        if (listType == 1)
        {
			titleText.setText(this.getString(R.string.duetospopulares));
			titleImage.setImageResource(R.drawable.duoinfo_ranking);
        }
		else if (listType == 2)
		{
			titleText.setText(this.getString(R.string.grabacionespopulares));
			titleImage.setImageResource(R.drawable.record_ranking);
        }
        else if (listType == 3)
        {
			titleText.setText(this.getString(R.string.recordingsearch));
			titleImage.setImageResource(R.drawable.record_ranking);
        }
        else if (listType == 4)
        {
			titleText.setText(this.getString(R.string.lastrecordings));
			titleImage.setImageResource(R.drawable.record_ranking);
        }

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
		// Dialogs are dismissed on every pause so none stays attached to a window that is leaving
		// the screen. The adapter is also told to release on each pause.
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
		adapter.release();
		
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}

    /**
     * Writes the count in parentheses into the header. For example, 25 becomes "(25)".
     */
    public final void setRecordingCount(int recordingCount) {
        TextView textreclrds = (TextView)findViewById(R.id.textrecsnum);
        textreclrds.setText("(" + String.valueOf(recordingCount)+ ")");
    }
    
	/**
	 * Keeps the activity so the grid position can index straight into its adapter's recordings.
	 */
	private static final class RecordingItemClickListener implements AdapterView.OnItemClickListener {
		final GalleryRecordingActivity activity;

		RecordingItemClickListener(GalleryRecordingActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
			// Shows the play overlay in the tapped cell and then starts the detail screen. A
			// Handler created on this UI thread hides the overlay 2000 ms later, even if the new
			// screen is already in front.
			ImageView imageView = (ImageView)v.findViewById(R.id.imageplay);				
			imageView.setVisibility(View.VISIBLE);
			Recording rec = this.activity.adapter.getRecording(position);
			Intent ficha = new Intent(v.getContext(),FichaRecordingActivity.class);
		
			ficha.putExtra("recID", rec.id);
	
			activity.startActivityForResult(ficha, 0);
	
			(new Handler()).postDelayed(new HidePlayIconTask(this, imageView), 2000L);
		}
	}

	/**
	 * Hides one cell's play overlay. It runs two seconds after the tap that showed it.
	 */
	private static final class HidePlayIconTask implements Runnable {
		final RecordingItemClickListener outer;
		private final ImageView imageView;

		HidePlayIconTask(RecordingItemClickListener outer, ImageView imageView) {
			this.outer = outer;
			this.imageView = imageView;
		}

		@Override
		public final void run() {
			imageView.setVisibility(View.GONE);

		}
	}

	private static final class SearchActionListener implements TextView.OnEditorActionListener {
	
		private final AutoCompleteTextView searchView;
	
		final GalleryRecordingActivity activity;
	
		SearchActionListener(GalleryRecordingActivity activity, AutoCompleteTextView searchView)
		{
			this.activity = activity;
			this.searchView = searchView;
		}
			@Override
			public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	    	// Only the Done action starts a search. Returning false in every case lets the editor
	    	// also apply its default handling.
	    	if (actionId == EditorInfo.IME_ACTION_DONE)
			{
			
				searchView.dismissDropDown();
			   	String searchValue = searchView.getText().toString();
			   	// Empty text shows an alert instead of searching. Text made only of spaces has a
			   	// length above zero and is searched as typed.
			   	if (searchValue.length() > 0)
			   	{
			   		// Outside a search list, a new instance of this activity opens with type 3 and
			   		// the terms under "SearchTerms". Inside a search list, the current adapter is
			   		// filtered, so no further screen is stacked.
			   		if (this.activity.listType != 3)
			   		{
			   			// New
				    	Intent search = new Intent(v.getContext(),GalleryRecordingActivity.class);
			    	     			    	     			    
				    	search.putExtra("iListType", 3);
				    	search.putExtra("SearchTerms",searchValue);
				    	this.activity.startActivityForResult(search, 0);
			   		}
			   		else
			   		{
			   			this.activity.adapter.filter(searchValue);
			   		}
			    	// Tracked in both branches, with the raw search text appended as the keywords
			    	// parameter.
			    	AnalyticsTracker.trackScreen("[PFX]search_recording[SFX]?keywords="+searchValue,v.getContext());
			   	} 
			   	else
			   	{
			   		this.activity.dialog = DialogHelper.showAlert(v.getContext(),R.string.btnsearch, R.string.errblanksearch);
			   	}
    			   	
			}
			return false;

		}
	}

	private static final class InfoButtonListener implements View.OnClickListener {
	
		final GalleryRecordingActivity activity;
	
		InfoButtonListener(GalleryRecordingActivity activity)
		{
			this.activity = activity;
		}
	
			@Override
			public final void onClick(View v) {

				// The info page opens only when login is not required; otherwise the button does
				// nothing. The page language comes from AppConfig.language.
				if (!AppConfig.loginRequired)
				{
					Intent infoActivity = new Intent(v.getContext(),internetBrowser.class);
		            infoActivity.putExtra("url", "http://www.songapp.example/android/info.php?language=" + AppConfig.language);
					this.activity.startActivityForResult(infoActivity, 0);


			    	AnalyticsTracker.trackScreen("[PFX]info[SFX]",v.getContext());

				}
			}
	}
}
