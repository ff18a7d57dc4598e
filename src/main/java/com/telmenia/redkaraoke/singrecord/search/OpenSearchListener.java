/*
 * Opens a search bar inside a given view when clicked, hiding the title and search icon. It fills
 * the search box with suggestions from AppConfig.resultList, focuses it and forces the soft
 * keyboard up. Pressing Enter or picking a suggestion starts SearchActivity with the typed text
 * and the origin. Either action then closes the bar the same way CloseSearchListener does. If the
 * listener's context is itself a SearchActivity, that activity is finished, so the new search
 * takes its place.
 */
package com.telmenia.redkaraoke.singrecord.search;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;

/**
 * Class for processing click open search event
 * */
public final class OpenSearchListener implements View.OnClickListener {

	/**
	 * Container holding linearTitle, icnSearchLayout, seachLayout and searchBox.
	 */
	private View view;
	private Context context;
	/**
	 * Forwarded to SearchActivity as the "origen" extra on every search launched from here.
	 */
	private String origin;

	public OpenSearchListener(Context context, View view, String origin) {

		this.view = view;
		this.context = context;
		this.origin = origin;
	}

	@Override
	public final void onClick(View v) {

		((LinearLayout) view.findViewById(R.id.linearTitle))
				.setVisibility(View.GONE);
		((LinearLayout) view.findViewById(R.id.icnSearchLayout))
				.setVisibility(View.GONE);
		((LinearLayout) view.findViewById(R.id.seachLayout))
				.setVisibility(View.VISIBLE);

		final AutoCompleteTextView searchBox = (AutoCompleteTextView) view
				.findViewById(R.id.searchBox);

		// The suggestion list is read from AppConfig.resultList each time the bar opens, so it
		// reflects that list's contents at click time.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.listdown, AppConfig.resultList);
		searchBox.setAdapter(adapter);

		// Focus must be on the box before showSoftInput at the end, or the keyboard has no target.
		searchBox.requestFocus();

		searchBox.setTypeface(FontManager.getInstance().getTypeface(
				v.getContext(), 3));
		searchBox.setDropDownBackgroundResource(R.color.semilist);

		// A new key listener and item listener are installed on every open, replacing the previous
		// ones.
		searchBox.setOnKeyListener(new View.OnKeyListener() {

			// Only ACTION_DOWN is handled, so one Enter press (down then up) launches a single
			// search; returning true consumes it, and other keys return false so typing still
			// works.
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// If the event is a key-down event on the "enter"
				// button
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {

					// Perform search action
					Intent i = new Intent(context, SearchActivity.class);
					i.putExtra("keywords", searchBox.getText().toString());
					i.putExtra("origen", origin);
					context.startActivity(i);

					((LinearLayout) view.findViewById(R.id.linearTitle))
							.setVisibility(View.VISIBLE);
					((LinearLayout) view.findViewById(R.id.icnSearchLayout))
							.setVisibility(View.VISIBLE);
					((LinearLayout) view.findViewById(R.id.seachLayout))
							.setVisibility(View.GONE);

					// Lookup repeats the outer searchBox lookup and yields the same widget, which
					// is cleared after its text was already copied into the intent.
					AutoCompleteTextView searchBox = (AutoCompleteTextView) view
							.findViewById(R.id.searchBox);
					searchBox.setText("");

					((InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(view.getWindowToken(), 0);

					// Finishing the current SearchActivity keeps results screens from stacking up
					// when searching again from within one.
					if (context instanceof SearchActivity) {
						((SearchActivity) context).finish();
					}

					return true;
				}
				return false;
			}
		});

		searchBox
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// click event handler
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Perform search action
						Intent i = new Intent(context, SearchActivity.class);
						i.putExtra("keywords", searchBox.getText().toString());
						i.putExtra("origen", origin);
						context.startActivity(i);

						((LinearLayout) OpenSearchListener.this.view
								.findViewById(R.id.linearTitle))
								.setVisibility(View.VISIBLE);
						((LinearLayout) OpenSearchListener.this.view
								.findViewById(R.id.icnSearchLayout))
								.setVisibility(View.VISIBLE);
						((LinearLayout) OpenSearchListener.this.view
								.findViewById(R.id.seachLayout))
								.setVisibility(View.GONE);

						AutoCompleteTextView searchBox = (AutoCompleteTextView) OpenSearchListener.this.view
								.findViewById(R.id.searchBox);
						searchBox.setText("");

						((InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(
										OpenSearchListener.this.view
												.getWindowToken(), 0);

						if (context instanceof SearchActivity) {
							((SearchActivity) context).finish();
						}
					}
				});

		InputMethodManager lManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED raises the keyboard even without a user touch on the box.
		lManager.showSoftInput(searchBox, InputMethodManager.SHOW_FORCED);
	}
}
