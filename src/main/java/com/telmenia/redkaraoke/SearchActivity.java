/*
 * Search screen that sends typed keywords to ListItemsActivity, passing on the list type it was
 * started with. The caller must supply a "ListType" extra: 9 means recordings, any other value
 * shows the karaoke title, and only 9 and 4 are tracked. Earlier searches fill the autocomplete
 * drop-down; blank input shows an alert instead of searching.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.helpers.DialogHelper;

import java.util.ArrayList;

/**
 * Activity for searching karaokes or recordings by keywords.
 */
public class SearchActivity extends Activity {

	Activity activity;
    AlertDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Before API 9 the screen is locked to landscape.
		if (Build.VERSION.SDK_INT < 9) this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	setContentView(R.layout.search);
    	activity = this;
    	
    	View searchBtn = findViewById(R.id.btnSearch);
    	final AutoCompleteTextView txtSearch = (AutoCompleteTextView) findViewById(R.id.txtSearch);
    	// The adapter gets a shallow copy, so later changes to the shared searchHistory list do
    	// not alter this drop-down.
    	ArrayList<String> hist = (ArrayList<String>) AppConfig.searchHistory.clone();
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, hist);
    	txtSearch.setAdapter(adapter);
    	txtSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    	
    	searchBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String strText = txtSearch.getText().toString();
				{
					// An empty box shows an alert; whitespace-only text counts as non-empty and is
					// searched.
					if (strText.length() > 0) {
						txtSearch.dismissDropDown();
						// Call listitems activity giving the screen type as a parameter
		                Intent intent = new Intent(v.getContext(), ListItemsActivity.class);
		                // getExtras() must be non-null here, or the click throws.
		                intent.putExtra("ListType", getIntent().getExtras().getInt("ListType"));
		                intent.putExtra("SearchTerms",strText);
		                startActivityForResult(intent,0);

		    			if (getIntent().getExtras().getInt("ListType") == 9) AnalyticsTracker.trackScreen("[PFX]search_recording[SFX]?keywords="+strText,v.getContext());
		    			if (getIntent().getExtras().getInt("ListType") == 4) AnalyticsTracker.trackScreen("[PFX]search_karaoke[SFX]?keywords="+strText,v.getContext());
		           } else {
			       		dialog = DialogHelper.showAlert(v.getContext(), R.string.btnsearch, R.string.errblanksearch);
		           }
				}
			}
			
		});
    	
		// Title according to type
		TextView titleText = (TextView)findViewById(R.id.textView1);
		if (getIntent().getExtras().getInt("ListType") == 9)
			titleText.setText(R.string.searchgrabaciones);
		else
			titleText.setText(R.string.searchkaraokes);
		
		View btnBack = findViewById(R.id.btnBack);
		// The back button is hidden, so its finish listener has no visible effect unless it is
		// shown again.
		btnBack.setVisibility(View.GONE);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
    	
    }
	
	@Override
	public void onResume(){
		super.onResume();
		DialogHelper.setup(this,true);
		// The credit views may be absent from this layout; the resulting exception is ignored.
		try {
			((TextView)findViewById(R.id.lblCredits)).setVisibility(View.INVISIBLE);
			((ImageView)findViewById(R.id.imgCredit)).setVisibility(View.INVISIBLE);
		} catch  (Exception ex){}
	}
	
	 @Override
	 public void onPause() {
	     super.onPause();
	     // The blank-search alert is dismissed so it does not outlive the paused screen.
	     if (dialog != null) dialog.dismiss();
	 }
}
