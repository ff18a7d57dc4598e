package com.telmenia.redkaraoke;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.telmenia.helpers.DialogHelper;

/**
 * Hands a non-empty search from the keyboard's Done action to DialogHelper.search, and alerts on
 * empty input.
 */
final class HomeActivity$6 implements TextView.OnEditorActionListener {

    private final AutoCompleteTextView searchView;
    final HomeActivity activity;

    HomeActivity$6(HomeActivity activity, AutoCompleteTextView searchView)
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
			   	// activity.activity is the HomeActivity itself, assigned in onCreate.
			   	DialogHelper.search(activity.activity, searchValue);
		   	} 
		   	else
		   	{
                // The alert is stored so that onPause can dismiss it.
                activity.dialog = DialogHelper.showAlert(v.getContext(),R.string.btnsearch, R.string.errblanksearch);
		   	}
			   	
		}
		// Returning false leaves the IME event for default handling as well.
		return false;
	}
}
