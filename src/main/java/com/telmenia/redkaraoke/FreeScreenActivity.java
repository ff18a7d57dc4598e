/*
 * Builds the free-content start screen: a gallery loaded on a background thread, buttons that open
 * the duet list and the subscription screen, a search box and an info button. onCreate allows
 * everything under StrictMode and stores itself in the static currentActivity, which the loader
 * thread, the button handlers and DialogHelper.search all use as their context. While the gallery
 * loads, a non-cancelable progress dialog is shown; onPause dismisses it, and any alert still held
 * in the dialog field, if they remain open. Search suggestions come from a copy of
 * AppConfig.searchHistory.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.config.GalleryView;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.helpers.DialogHelper;
import com.telmenia.redkaraoke.singrecord.internetBrowser;

import java.util.ArrayList;

public class FreeScreenActivity extends Activity {

	public static Activity currentActivity;
	GalleryView gallery;
	 ProgressDialog progressDialog=null;
	AlertDialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Above API level 9 the thread policy permits everything, so network and disk access on
		// the main thread draw no StrictMode penalty.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		if (android.os.Build.VERSION.SDK_INT < 9) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		DialogHelper.setup(this, true);

		// Hide the window title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.freescreen);

		// Set before the loader thread starts and before the button lookups below, which both go
		// through this static field.
		FreeScreenActivity.currentActivity = this;
		
		 progressDialog = ProgressDialog.show(this, "",  
				 getString(R.string.loading), true, false);
		
		final Thread t= new Thread(new Runnable() {
    		public void run() {
    		    final LinearLayout gallerylayout = (LinearLayout) findViewById(R.id.galleryfree);
    			gallery = new GalleryView(
    					FreeScreenActivity.currentActivity,
    					gallerylayout,4,"");
    			// GalleryView is built with 4 and an empty id, and load runs off the UI thread;
    			// the progress dialog closes only after it returns.
    			gallery.load();
    			progressDialog.dismiss();
    			}
    		});
    	t.start();
		

		// currentActivity is this activity by now, so the lookup searches the layout set just
		// above.
		final Button btnDuetos = (Button) currentActivity
				.findViewById(R.id.btnduetos);
		btnDuetos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(currentActivity, ListItemsActivity.class);

				// ListItemsActivity is told which list to show through the ListType extra, here
				// 16.
				i.putExtra("ListType", 16);
				FreeScreenActivity.currentActivity.startActivityForResult(i, 0);
			}
		});

		final Button btnGoVip = (Button) currentActivity
				.findViewById(R.id.btngovip);
		btnGoVip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					Intent i = new Intent(currentActivity,
							SubscriptionActivity.class);
					// The subscription screen receives ListType 12 and IsPurchasing true, and each
					// visit is logged to the analytics tracker.
					i.putExtra("ListType", 12);
					i.putExtra("IsPurchasing", true);
					FreeScreenActivity.currentActivity.startActivityForResult(i, 0);
					
					AnalyticsTracker.trackScreen("[PFX]show_vip_options[SFX]",currentActivity);
			}
		});

		// Search gallery
		final AutoCompleteTextView edittext = (AutoCompleteTextView) findViewById(R.id.txtSearch);
		edittext.setHint(getString(R.string.karaokesearch));
		// The adapter gets a copy of the shared list, so later changes to AppConfig.searchHistory
		// do not reach these suggestions.
		ArrayList<String> mSearchHistory= (ArrayList<String>)AppConfig.searchHistory.clone();
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, mSearchHistory);

		edittext.setAdapter(adapter);

		// The visible-password variation turns off keyboard suggestions, leaving the history
		// dropdown as the only one.
		edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

		edittext.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					edittext.dismissDropDown();

					String value = edittext.getText().toString();

					// Empty text opens an alert instead of searching; text of only spaces is still
					// searched.
					if (value.length() > 0) {

						DialogHelper.search(FreeScreenActivity.currentActivity, value);
					} else {
						dialog=DialogHelper.showAlert(v.getContext(),
								R.string.btnsearch,
								R.string.errblanksearch);
					}
				}
				// Returning false leaves the editor's default action handling in place.
				return false;
			}
		});

		// Logic for More Info
		final View btnInfo = findViewById(R.id.btnShowInfo);
		btnInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The info page opens only when login is not required; otherwise a tap does
				// nothing.
				if (!AppConfig.loginRequired) {
					Intent i = new Intent(v.getContext(), internetBrowser.class);
					String url = "http://www.singalong-app.example/android/info.php?language="
							+ AppConfig.language;
					i.putExtra("url", url);
					startActivityForResult(i, 0);
					AnalyticsTracker.trackScreen("[PFX]info[SFX]",v.getContext());
				}
			}
		});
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
		// A progress dialog or alert still showing is closed as the screen pauses, so none stays
		// attached to the pausing window.
		if (progressDialog!=null)
			progressDialog.dismiss();
		
		if (dialog!=null) 
			dialog.dismiss();
		
	}

}
