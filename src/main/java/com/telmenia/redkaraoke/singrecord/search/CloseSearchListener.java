/*
 * Hides the search bar and brings back the title and search icon inside the given view when
 * clicked. It also clears the search box and dismisses the soft keyboard, undoing what
 * OpenSearchListener shows.
 */
package com.telmenia.redkaraoke.singrecord.search;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import com.telmenia.redkaraoke.R;

/**
 * Class for processing click close search event
 * */
public final class CloseSearchListener implements View.OnClickListener {
	
	/**
	 * Container in which the title, search icon, search layout and search box are looked up on
	 * every click.
	 */
	private View view;
	private Context context;

	public CloseSearchListener(Context context, View view) {
		
		this.view = view;
		this.context = context;
	}
	
	@Override
	public final void onClick(View arg0) {

		((LinearLayout) view.findViewById(R.id.linearTitle)).setVisibility(View.VISIBLE);
		((LinearLayout) view.findViewById(R.id.icnSearchLayout)).setVisibility(View.VISIBLE);
		((LinearLayout) view.findViewById(R.id.seachLayout)).setVisibility(View.GONE);

		// Cleared so the next opened search bar starts empty.
		AutoCompleteTextView searchBox = (AutoCompleteTextView) view.findViewById(R.id.searchBox);
		searchBox.setText("");

		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

}
