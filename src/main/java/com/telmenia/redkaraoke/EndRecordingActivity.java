/*
 * Shows a gallery tied to the idKaraoke extra, plus a search box and an info button. onCreate
 * allows everything under StrictMode, builds and loads a GalleryView on a background thread while
 * a progress dialog is up, and stores itself in the static currentActivity, which that thread and
 * the search handler use as their context. Search suggestions come from a copy of
 * AppConfig.searchHistory. onPause dismisses any progress or alert dialog still held in the
 * fields.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.config.GalleryView;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.helpers.DialogHelper;
import com.telmenia.redkaraoke.singrecord.internetBrowser;

import java.util.ArrayList;

public class EndRecordingActivity extends Activity {

	
	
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

		setContentView(R.layout.endrecording);

		// Needs the launching Intent to carry extras; a missing idKaraoke key yields null, which
		// is passed on to the gallery.
		final String idKaraoke = getIntent().getExtras().getString("idKaraoke");
		// Must be set before the loader thread starts, since that thread passes it to GalleryView
		// as the context.
		EndRecordingActivity.currentActivity = this;
		
		 progressDialog = ProgressDialog.show(this,"",  
				 getString(R.string.loading), true, false);
		
		final Thread t= new Thread(new Runnable() {
    		public void run() {
    		    final LinearLayout gallerylayout = (LinearLayout) findViewById(R.id.galleryfree);
    			gallery = new GalleryView(EndRecordingActivity.currentActivity,
    					gallerylayout,23,idKaraoke);
    			// Loading runs off the UI thread, and the dialog is dismissed only once load
    			// returns.
    			gallery.load();
    			progressDialog.dismiss();
    			}
    		});
    	t.start();
		
		// Search gallery
		final AutoCompleteTextView edittext = (AutoCompleteTextView) findViewById(R.id.txtSearch);
		edittext.setHint(getString(R.string.karaokesearch));
		// The adapter gets a copy of the shared list, so changes to AppConfig.searchHistory after
		// this point do not show in these suggestions.
		ArrayList<String> mSearchHistory= (ArrayList<String>)AppConfig.searchHistory.clone();
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, mSearchHistory);

		edittext.setAdapter(adapter);

		// The visible-password variation turns off keyboard suggestions and autocorrect, leaving
		// the history dropdown as the only suggestion source.
		edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

		edittext.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					edittext.dismissDropDown();

					String value = edittext.getText().toString();
					
					// Empty text opens an alert instead of searching; text of only spaces still
					// counts as non-empty and is searched.
					if (value.length() > 0) {

						DialogHelper.search(EndRecordingActivity.currentActivity,value);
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
		// Dismissing here keeps no dialog attached to a window that is pausing, whether or not
		// loading had finished.
		if (progressDialog!=null)
			progressDialog.dismiss();
		
		if (dialog!=null) 
			dialog.dismiss();
		
	}
}
