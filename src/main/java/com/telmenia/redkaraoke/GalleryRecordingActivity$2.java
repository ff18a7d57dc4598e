package com.telmenia.redkaraoke;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.helpers.DialogHelper;

/**
 * Runs a recording search when the keyboard's Done action fires.
 */
final class GalleryRecordingActivity$2 implements TextView.OnEditorActionListener {
	
	private final AutoCompleteTextView searchView;
	
	final GalleryRecordingActivity activity;
	
	GalleryRecordingActivity$2(GalleryRecordingActivity activity, AutoCompleteTextView searchView)
	{
		this.activity = activity;
		this.searchView = searchView;
	}
		@Override
		public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    	if (actionId == EditorInfo.IME_ACTION_DONE)
		{
			
			searchView.dismissDropDown();
		   	String searchValue = searchView.getText().toString();
		   	if (searchValue.length() > 0)
		   	{
		   		// Outside a search list a new screen of type 3 opens; inside one the current
		   		// adapter is filtered in place instead of stacking another screen.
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
		    	// The tracked keyword is the raw input, appended without encoding.
		    	AnalyticsTracker.trackScreen("[PFX]search_recording[SFX]?keywords="+searchValue,v.getContext());
		   	} 
		   	else
		   	{
		   		// Empty input shows an alert kept in dialog so onPause can dismiss it.
		   		this.activity.dialog = DialogHelper.showAlert(v.getContext(),R.string.btnsearch, R.string.errblanksearch);
		   	}
    			   	
		}
		// Returning false lets the default IME handling also run.
		return false;

	}
}
