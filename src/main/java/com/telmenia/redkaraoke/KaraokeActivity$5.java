package com.telmenia.redkaraoke;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.telmenia.helpers.DialogHelper;

/**
 * Runs a karaoke search on the keyboard's Done action and rejects empty input with an alert.
 */
final class KaraokeActivity$5 implements TextView.OnEditorActionListener {

    private final AutoCompleteTextView searchView;

    final KaraokeActivity activity;
	KaraokeActivity$5(KaraokeActivity activity, AutoCompleteTextView searchView)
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
			   	DialogHelper.search(activity.activity, searchValue);
		   	} 
		   	else
		   	{
                // The alert goes in alertDialog, which onPause dismisses.
                activity.alertDialog = DialogHelper.showAlert(v.getContext(),R.string.btnsearch, R.string.errblanksearch);
		   	}
			   	
		}
		// Returning false lets the IME's default action run as well.
		return false;

	}
}
