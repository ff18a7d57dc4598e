/*
 * Shows one of many kinds of list, picked by the integer "ListType" extra: karaokes (1–5),
 * recordings (6–9), users (10–11), purchases (12), recording comments (13), genres (14), duets
 * (15–18), duet comments (19) and languages (20). onCreate reads the extras, wires the search box
 * and buttons, then starts a worker thread that calls loadItems(0) and posts label and adapter
 * setup back to the UI thread. loadItems asks ApiClient for a page, copies the non-null entries of
 * the static karaoke cache into the Vector for that type, and appends sentinel items whose id is
 * "LOADMORE" (plus "SHOWMOREKARAOKES" for type 1). handleItemClick spots these sentinels and calls
 * loadItems again from the sentinel's index, which loadItems removes before appending. The
 * Vectors, resultCount, searchTerms and dialog fields are shared between worker threads and the UI
 * thread with no locking.
 */
package com.telmenia.redkaraoke;

import android.view.inputmethod.EditorInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.api.ApiClient;
import com.telmenia.api.CommentData;
import com.telmenia.api.CommentItem;
import com.telmenia.api.DuetData;
import com.telmenia.api.DuetItem;
import com.telmenia.api.GenreFilter;
import com.telmenia.api.GenreItem;
import com.telmenia.api.KaraokeItem;
import com.telmenia.api.ListItem;
import com.telmenia.rkinterface.LocalRecordingEntry;
import com.telmenia.api.Recording;
import com.telmenia.api.UserItem;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.helpers.DialogHelper;
import com.telmenia.redkaraoke.singrecord.util.AppLog;
import com.telmenia.redkaraoke.singrecord.util.NetworkUtils;
import com.telmenia.redkaraoke.singrecord.util.PreferencesWrapper;
import com.telmenia.redkaraoke.singrecord.internetBrowser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Vector;

public class ListItemsActivity extends ListActivity {

	/**
	 * Shared loading dialog. It is replaced each time a load starts, dismissed from worker threads
	 * when the load ends, and dismissed in onPause.
	 */
	ProgressDialog progressDialog;
	/**
	 * Holds the most recent alert so onPause can dismiss it. Worker threads set it through
	 * runOnUiThread.
	 */
	AlertDialog alertDialog;
	/**
	 * Holds the rating popup or the subscription dialog, whichever was shown last.
	 */
	private Dialog popupDialog;
	/**
	 * Created in onCreate and held only while the favorites download runs. The download thread and
	 * onPause both release it if it is held.
	 */
	PowerManager.WakeLock wakeLock;

	/**
	 * Filled by the worker thread for list type 13 and handed to CommentListAdapter2 as header
	 * data.
	 */
	CommentData commentData;
	/**
	 * Filled by the worker thread for list type 19 and handed to DuetDetailAdapter.
	 */
	DuetData duetData;

	/**
	 * Stays -1 until onCreate reads "ListType". loadItems, handleItemClick and onCreate all branch
	 * on it by value or range.
	 */
	int listType = -1;
	/**
	 * Set only from the "isRecommended" extra. With type 4 it switches between recommended songs
	 * and keyword search.
	 */
	boolean isRecommended = false;

	/**
	 * Backing list for types 1–5, sentinel rows included. For offline VIP favorites, loadItems
	 * replaces this reference with the Vector returned by LocalSongStore.
	 */
	Vector<KaraokeItem> karaokes = null;
	Vector<Recording> recordings = null;
	Vector<DuetItem> duets = null;
	Vector<UserItem> users = null;
	Vector<LocalRecordingEntry> localRecordings = null;
	Vector<ListItem> purchases = null;
	Vector<CommentItem> comments = null;
	Vector<GenreItem> genres = null;
	Vector<GenreFilter> genreFilters = null;
	Vector<GenreItem> languages = null;
	/**
	 * Each adapter is created only in the UI runnable started from onCreate, and only once a load
	 * finds results. The load-more code then points its items at the matching Vector.
	 */
	KaraokeListAdapter karaokeAdapter = null;
	RecordingListAdapter recordingAdapter = null;
	UserListAdapter userAdapter = null;
	ListLocalRecordingsAdapter localRecordingAdapter = null;
	PurchaseListAdapter purchaseAdapter = null;
	CommentListAdapter2 commentAdapter = null;
	DuetDetailAdapter duetDetailAdapter = null;
	GenreListAdapter genreAdapter = null;
	DuetListAdapter duetAdapter = null;
	GenreListAdapter languageAdapter = null;
	/**
	 * Self-reference so anonymous listeners and runnables can reach the activity.
	 */
	ListActivity activity = null;
	/**
	 * Total reported by the last loadItems call made from onCreate, the in-screen search or
	 * onResume. It is a server total, not the number of rows.
	 */
	int resultCount = 0;
	private boolean isPurchasing = false;
	/**
	 * Mirrors the "islocalsaving" preference. The favorites download sets it to true when it ends.
	 */
	boolean isLocalSaving = false;
	/**
	 * Download loop flag. The progress dialog's Cancel button sets it to false, and the loop
	 * checks it only between songs, so the song in progress still finishes.
	 */
	boolean isSaving = false;

	final Handler handler = new Handler();
	/**
	 * Until a search is submitted from this screen, loadItems takes the terms from the intent's
	 * "SearchTerms" extra.
	 */
	String searchTerms = "";

	private String savedSearch = "", savedUsername = "";
	/**
	 * Chooses the "free" query and the titlegratis2 heading for type 1 instead of the editor query
	 * and titlegratis.
	 */
	boolean isFreeBanner = false;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Dismisses every dialog this activity may be showing so none stays tied to a window that is
	 * leaving the screen.
	 */
	@Override
	public void onPause() {
		if (progressDialog != null)
			progressDialog.dismiss();
		if (alertDialog != null)
			alertDialog.dismiss();
		if (popupDialog != null)
			popupDialog.dismiss();

		// Relies on onCreate having created the lock, which always happens before the first
		// onPause.
		if (wakeLock.isHeld())
			wakeLock.release();
		super.onPause();

	}

	/**
	 * For the purchase list (type 12), any change of window focus closes the screen once the
	 * global user group already reads VIP.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (listType == 12 && AppConfig.userGroup.equalsIgnoreCase("VIP")) {
			AppLog.info("ListItemsActivity", "VIP is already set");
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a request for garbage collection; the runtime may ignore it.
		System.gc();

		// Orientation is forced here only below API level 9; on newer devices this code leaves it
		// unchanged.
		if (Build.VERSION.SDK_INT < 9) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// Global counter that grows each time this activity is created, across every list type.
		AppConfig.launchCount++;

		// At most once per process, starting from the second creation, the persisted counter
		// numExec goes up by one. The rating popup appears only when it reaches exactly 3 and the
		// user is VIP, so the fourth counted start no longer shows it.
		if (!AppConfig.startupHandled && AppConfig.launchCount >= 2) {
			SharedPreferences preferences = new PreferencesWrapper(this, getSharedPreferences("SFTBLT.CFG",
					Context.MODE_PRIVATE));
			int numExec = preferences.getInt("numExec", 0);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("numExec", ++numExec);
			editor.commit();
			AppConfig.startupHandled = true;
			if (numExec == 3 && AppConfig.userGroup.equalsIgnoreCase("VIP"))
				popupDialog = DialogHelper.showRating(this);
		}

		// loginRequired is reset from network state here and again on every click. It then acts as
		// the offline flag: offline favorites come from the local store, the favorites controls
		// stay hidden and the info button does nothing.
		NetworkUtils netchecker = new NetworkUtils();
		if (!netchecker.isNetworkAvailable(this)) {
			AppConfig.loginRequired = true;
		} else
			AppConfig.loginRequired = false;

		DialogHelper.setup(this, true);
	
		// Keeps the screen bright while the favorites download runs; it is acquired only there.
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				"Playing Lock");

		setContentView(R.layout.listkaraokes);

		// Assumes the intent carries an extras bundle. Missing boolean keys read as false and a
		// missing "ListType" reads as 0, which no branch handles, so that screen ends on the
		// no-results label.
		isPurchasing = getIntent().getExtras().getBoolean("IsPurchasing");
		listType = getIntent().getExtras().getInt("ListType");
		try {
			if (getIntent().getExtras().getBoolean("isRecommended"))
				isRecommended = true;
		} catch (NullPointerException e) {

		}

		try {
			if (getIntent().getExtras().getBoolean("isFreeBanner"))
				isFreeBanner = true;
		} catch (NullPointerException e) {

		}

		AppLog.debug("ListKaraokesActivity", "Type=" + String.valueOf(listType));

		try {

			// The back button is hidden but still gets a listener. The try block ignores layouts
			// that lack the view.
			final View btnBack = findViewById(R.id.btnBack);
			btnBack.setVisibility(View.GONE);
			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		} catch (Exception e) {

		}

		try {
			// The info button opens the in-app browser with the current language as a query
			// parameter, and only when online.
			final View btnInfo = findViewById(R.id.btnShowInfo);
			btnInfo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!AppConfig.loginRequired) {
						Intent intent = new Intent(v.getContext(),
								internetBrowser.class);

						// The url to load goes here
						intent.putExtra("url",
								"http://www.songapp.example/android/info.php?language="
										+ AppConfig.language);

						startActivityForResult(intent, 0);

						AnalyticsTracker.trackScreen("[PFX]info[SFX]", v.getContext());
					}
				}
			});
		} catch (Exception e) {

		}

		// Fresh, empty Vectors on every creation. loadItems appends only to the one that matches
		// listType.
		karaokes = new Vector<KaraokeItem>();
		recordings = new Vector<Recording>();
		users = new Vector<UserItem>();
		localRecordings = new Vector<LocalRecordingEntry>();
		purchases = new Vector<ListItem>();
		comments = new Vector<CommentItem>();
		genres = new Vector<GenreItem>();
		genreFilters = new Vector<GenreFilter>();
		duets = new Vector<DuetItem>();
		languages = new Vector<GenreItem>();

		// Indeterminate and not cancelable. The worker thread started below dismisses it after
		// posting the UI setup.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true, false);

		activity = this;

		// Declared final so the favorites download and delete listeners can write the same
		// preference store later.
		final SharedPreferences preferences = new PreferencesWrapper(activity,
				activity.getSharedPreferences("SFTBLT.CFG", Context.MODE_PRIVATE));
		isLocalSaving = preferences.getBoolean("islocalsaving", false);

		// Despite the variable name this is the download toggle. It shows as checked only when
		// local saving is on and the user is VIP.
		ToggleButton inputSearch = (ToggleButton) findViewById(R.id.btnDownload);
		if (isLocalSaving && AppConfig.userGroup.equalsIgnoreCase("VIP"))
			inputSearch.setChecked(true);
		else
			inputSearch.setChecked(false);

		// setup search
		if (listType == 4 && !isRecommended) {

			// Keyword search (type 4, not recommended) re-runs the search inside this activity
			// instead of opening a new one.
			RelativeLayout row1 = (RelativeLayout) findViewById(R.id.searchLayout1);
			row1.setVisibility(View.VISIBLE);

			// The box is prefilled with the intent's terms. Suggestions come from a shallow clone
			// of the global search history, so later changes to the history do not reach this
			// adapter.
			AutoCompleteTextView inputSearch2 = (AutoCompleteTextView) findViewById(R.id.txtSearch);
			inputSearch2.setText(getIntent().getExtras().getString("SearchTerms"));
			ArrayList<String> terms = (ArrayList<String>) AppConfig.searchHistory.clone();
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, terms);

			inputSearch2.setAdapter(adapter);
			inputSearch2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			inputSearch2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// Done and Next both submit the search.
					if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
						// Looks the view up again by id instead of using the callback's view; the
						// dropdown is closed first so it does not cover the results.
						AutoCompleteTextView  view = (AutoCompleteTextView) activity.findViewById(R.id.txtSearch);
						view.dismissDropDown();
						
						String terms = view.getText().toString();
						// Blank input shows the blank-search alert and loads nothing.
						if (terms.length() > 0) {
							// Stores the new terms so later loadItems calls, including load-more
							// pages, use them instead of the intent extra.
							searchTerms = terms;
							// Clears the results and genre filters so the new search replaces the
							// list. Here loadItems(0) runs synchronously inside the editor
							// callback, unlike the first load, which runs on a worker thread.
							karaokes.clear();
							genreFilters.clear();
							resultCount = loadItems(0);
							
							try {
								// The adapter is created here only if the first load found
								// nothing. If it is still null because this search also found
								// nothing, the exception from notifyDataSetChanged is caught and
								// ignored.
								if (karaokeAdapter == null && resultCount > 0) {
									karaokeAdapter = new KaraokeListAdapter(activity,karaokes);
									activity.setListAdapter(karaokeAdapter);
								}
								karaokeAdapter.notifyDataSetChanged();
								
							} catch (Exception e) {
								
							}

							AnalyticsTracker.trackScreen("[PFX]search_karaoke[SFX]?keywords="+ terms, v.getContext());
							
							TextView txtResults = (TextView) findViewById(R.id.lblResults);
							TextView txtCategory = (TextView) findViewById(R.id.lblCategory);

							// Same category mapping as in the first load. For type 4 only the
							// karaokeslista branch can apply.
							if (listType > 0 && listType < 6)
								txtCategory.setText(getString(R.string.karaokeslista));
							else if (listType >= 6 && listType < 10)
								txtCategory.setText(getString(R.string.recordingslista));
							else if (listType > 9 && listType < 12)
								txtCategory.setText(getString(R.string.usuarioslista));
							else if (listType == 14)
								txtCategory.setText(getString(R.string.generoslista));
							else if (listType > 14 && listType < 19)
								txtCategory.setText(getString(R.string.duetos));
							else if(listType == 20)
								txtCategory.setText(getString(R.string.languages));

							// Only the first branch can match here, because this listener is
							// installed only for non-recommended type 4. Example: searching "rock"
							// with 37 results puts "rock" into {key} and "37" into {num} of the
							// searchtext template.
							if (resultCount > 0) {

								if (listType == 4 && !isRecommended) {

									txtResults.setText(getString(R.string.searchtext).replace(
											"{key}",
											searchTerms != "" ? searchTerms : getIntent().getExtras().getString("SearchTerms")).replace(
											"{num}", String.valueOf(resultCount)));

								} else if (listType == 4 && isRecommended) {
									txtResults.setText(getString(R.string.titlerecomendadas)
											+ " (" + String.valueOf(resultCount)
											+ ")");
								} else if (listType == 1) {
									if (isFreeBanner)
										txtResults.setText(getString(R.string.titlegratis2) + " (" + String.valueOf(resultCount) + ")");
									else
										txtResults.setText(getString(R.string.titlegratis) + " (" + String.valueOf(resultCount) + ")");
								}

								else if (listType == 2) {
									txtResults.setText(getString(R.string.titlenovedades) + " (" + String.valueOf(resultCount) + ")");
								} else if (listType == 5) {
									txtResults.setText(getString(R.string.titlefavoritas) + " (" + String.valueOf(resultCount) + ")");
								} else if (listType == 3) {
									int cat = getIntent().getExtras().getInt("Category");
									if (cat == -1) {
										txtResults.setText(getIntent().getExtras().getString("GenreName"));
									} else if (cat == -2) {
										txtResults.setText(getIntent().getExtras().getString("LanguageName"));
									}else
										txtResults.setText(getString(R.string.titlecategorias) + " (" + String.valueOf(resultCount) + ")");
								}  else if (listType > 14 && listType < 19) {
									txtResults.setText(getString(R.string.duetosabiertos) + " (" + String.valueOf(resultCount)	+ ")");
								} else if(listType == 20)
									txtResults.setText(getString(R.string.languages) + " (" + String.valueOf(resultCount) + ")");
								
								else
									txtResults.setText(String.valueOf(resultCount) + " " + getString(R.string.recordsfound));
							}
						} else
							alertDialog = DialogHelper.showAlert(v.getContext(), R.string.btnsearch, R.string.errblanksearch);

					}
					// Returning false leaves the action unconsumed, so the default handling still
					// runs.
					return false;
				}
			});
		} else {
			
			// The search row is shown for every other type except the two comment lists, 13 and
			// 19.
			if (listType != 13 && listType != 19) {
				RelativeLayout row1 = (RelativeLayout) findViewById(R.id.searchLayout1);
				row1.setVisibility(View.VISIBLE);
			}

			AutoCompleteTextView inputSearch2 = (AutoCompleteTextView) findViewById(R.id.txtSearch);
			try {
				// The user-recording search (type 9) does not prefill its terms, because this box
				// always runs a karaoke search, as its hint says.
				if (listType != 9)
					inputSearch2.setText(getIntent().getExtras().getString("SearchTerms"));
				
			} catch (Exception e) {

			}
			inputSearch2.setHint(getString(R.string.karaokesearch));

			ArrayList<String> terms = (ArrayList<String>) AppConfig.searchHistory.clone();
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,	terms);

			inputSearch2.setAdapter(adapter);
			inputSearch2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			inputSearch2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// Only Done submits here. Submitting hands off to DialogHelper.search instead
					// of reloading this list.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						AutoCompleteTextView  view = (AutoCompleteTextView) activity.findViewById(R.id.txtSearch);
						view.dismissDropDown();
						
						String terms = view.getText().toString();
						if (terms.length() > 0) {
							DialogHelper.search(activity, terms);
						
						} else
							alertDialog = DialogHelper.showAlert(v.getContext(), R.string.btnsearch, R.string.errblanksearch);

					}
					return false;
				}
			});
		}

		// The first page loads off the UI thread. All view work is posted back through
		// runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				resultCount = loadItems(0);
				// For recording comments, the recording header is loaded after the first page of
				// comments, with the localized call used only when a non-empty "localization"
				// extra is present.
				if (listType == 13) {
					ApiClient api = new ApiClient();
					String localizationCode = getIntent().getExtras().getString("localization");
					if (localizationCode != null && localizationCode.length() > 0)
						api.loadRecordingLocalized(getIntent().getExtras().getString("recID"), localizationCode);
					else
						api.loadRecording(getIntent().getExtras().getString("recID"));
					// ApiClient exposes the loaded recording as a field, which is read right after
					// the call returns.
					commentData = api.recording;
				}
				// Duet comments load the duet header the same way, keyed by "recID" and
				// "username".
				if (listType == 19) {
					ApiClient api = new ApiClient();
					String localizationCode = getIntent().getExtras().getString("localization");
					if (localizationCode != null && localizationCode.length() > 0)
						api.loadDuetLocalized(getIntent().getExtras().getString("recID"),	getIntent().getExtras().getString("username"), localizationCode);
					else
						api.loadDuet(getIntent().getExtras().getString("recID"), getIntent().getExtras().getString("username"));
					duetData = api.duet;
				}
				// Runs after loadItems and the header loads, so resultCount and the Vectors are
				// filled when it reads them.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						TextView txtResults = (TextView) findViewById(R.id.lblResults);
						TextView txtCategory = (TextView) findViewById(R.id.lblCategory);

						if (listType > 0 && listType < 6)
							txtCategory.setText(getString(R.string.karaokeslista));
						else if (listType >= 6 && listType < 10)
							txtCategory.setText(getString(R.string.recordingslista));
						else if (listType > 9 && listType < 12)
							txtCategory.setText(getString(R.string.usuarioslista));
						else if (listType == 14)
							txtCategory.setText(getString(R.string.generoslista));
						else if (listType > 14 && listType < 19)
							txtCategory.setText(getString(R.string.duetos));
						else if(listType == 20)
							txtCategory.setText(getString(R.string.languages));
						// The header label is chosen by type. Example: the free list (type 1) with
						// 12 results reads as the titlegratis text followed by " (12)".
						if (resultCount > 0) {

							if (listType == 4 && !isRecommended) {

								txtResults.setText(getString(R.string.searchtext).replace(
										"{key}",
										searchTerms != "" ? searchTerms : getIntent().getExtras().getString("SearchTerms")).replace(
										"{num}", String.valueOf(resultCount)));

							} else if (listType == 4 && isRecommended) {
								txtResults.setText(getString(R.string.titlerecomendadas)
										+ " (" + String.valueOf(resultCount)
										+ ")");
							} else if (listType == 1) {
								if (isFreeBanner)
									txtResults.setText(getString(R.string.titlegratis2) + " (" + String.valueOf(resultCount) + ")");
								else
									txtResults.setText(getString(R.string.titlegratis) + " (" + String.valueOf(resultCount) + ")");
							} else if (listType == 2) {
								txtResults.setText(getString(R.string.titlenovedades) + " (" + String.valueOf(resultCount) + ")");
							} else if (listType == 5) {
								txtResults.setText(getString(R.string.titlefavoritas) + " (" + String.valueOf(resultCount) + ")");
							} else if (listType == 3) {
								// Category -1 means a genre list and -2 a language list; these are
								// the intents built by the genre and language clicks and by the
								// genre-filter buttons. Any other category shows the category
								// title with the count.
								int cat = getIntent().getExtras().getInt("Category");
								if (cat == -1) {
									txtResults.setText(getIntent().getExtras().getString("GenreName"));
								}else if(cat == -2)
									txtResults.setText(getIntent().getExtras().getString("LanguageName"));
								else
									txtResults.setText(getString(R.string.titlecategorias) + " (" + String.valueOf(resultCount) + ")");
							} else if (listType > 14 && listType < 19) {
								txtResults.setText(getString(R.string.duetosabiertos) + " (" + String.valueOf(resultCount) + ")");
							}
							else if(listType == 20)
								 txtResults.setText(getString(R.string.languages) + " (" + String.valueOf(resultCount) + ")");
							
							else
								txtResults.setText(String.valueOf(resultCount) + " " + getString(R.string.recordsfound));
			
						}
					
						// An adapter is attached only when the load reported results. Types 13 and
						// 19 are handled after this block whatever the count.
						if (resultCount > 0) {

							if (listType > 0 && listType < 6) {

								karaokeAdapter = new KaraokeListAdapter(activity, karaokes);
								// Favorites can be edited only when the list belongs to the
								// current user, matched case-insensitively on the "Userid" extra,
								// which must be present.
								if (listType == 5) {
									String userid = getIntent().getExtras().getString("Userid");
									karaokeAdapter.editable = false;
									if (userid.equalsIgnoreCase(AppConfig.userId)) {
										karaokeAdapter.editable = true;
										RelativeLayout layout = (RelativeLayout) findViewById(R.id.favoritsLayout1);
										// The offline-download row appears only when the device is
										// online.
										if (!AppConfig.loginRequired)
											layout.setVisibility(View.VISIBLE);

										final ToggleButton localSavingToggle = (ToggleButton) findViewById(R.id.btnDownload);

										// A click has three outcomes: a non-VIP user sees the
										// toggle switched back off plus an alert; a toggle just
										// switched off asks to delete all offline copies; a toggle
										// just switched on asks to download all favorites.
										localSavingToggle.setOnClickListener(new View.OnClickListener() {
											public void onClick(final View v) {
												// Perform action on clicks, depending on whether it's now checked
												if (!AppConfig.userGroup.equalsIgnoreCase("VIP")) {
													((ToggleButton) v).setChecked(false);
										
													
													alertDialog = DialogHelper.showAlert(activity, R.string.app_name, R.string.offlinevip);
													
												} else if (!((ToggleButton) v).isChecked()) {
									
													// Held in a local with the same name as the field,
													// so the dismissal in onPause does not reach this
													// dialog.
													AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
													alertDialog.setTitle(activity.getString(R.string.deleting_karaokes));
													alertDialog.setIcon(R.drawable.icon);

													alertDialog.setButton("OK",new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,int which) {
															// For each stored song, OK deletes its .abm and .abl
															// files under rkmedia and removes the song from
															// LocalSongStore. It then clears the preference and
															// closes the screen.
															LocalSongStore localStore = new LocalSongStore(activity);
															Vector<KaraokeItem> locals = localStore.getSongs();
															for (int i = 0; i < locals.size(); i++) {
																KaraokeItem song = locals.get(i);
																if (song != null) {
																	// File.delete returns false for a missing file and
																	// the result is ignored, so a missing file does not
																	// stop the loop.
																	File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmp" + song.id + ".abm");
																	file.delete();
																	file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmp" + song.id + ".abl");
																	file.delete();
																	LocalSongStore.removeSong(activity, song.id);
																}
															}
															SharedPreferences.Editor editor = preferences.edit();
															editor.putBoolean("islocalsaving",false);
															editor.commit();
															activity.finish();
														}
													});

													// The click already unchecked the toggle, so Cancel
													// checks it again to match the unchanged state.
													alertDialog.setButton2(activity.getString(R.string.cancel),
														new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															((ToggleButton) v).setChecked(true);
														}
														});

													alertDialog.show();
												} else {
											
													AlertDialog alertDialog2 = new AlertDialog.Builder(activity).create();
													alertDialog2.setTitle(activity.getString(R.string.downloading_karaokes));
													alertDialog2.setIcon(R.drawable.icon);

													alertDialog2.setButton( "OK", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
				
															// Acquired before any network work starts; the
															// download thread releases it when it ends.
															wakeLock.acquire();

															// The bar starts with a maximum of 1 until the
															// number of favorites is known. Its Cancel button
															// only clears isSaving, which ends the loop before
															// the next song.
															progressDialog = new ProgressDialog(activity);
															progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
															progressDialog.setMax(1);
															progressDialog.setCancelable(false);
															progressDialog.setButton(activity.getString(R.string.cancel),
																new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog, int which) {
																	isSaving = false;
																}
															});
															
															
															progressDialog.setTitle(R.string.loading);
															
															progressDialog.show();
															
															new Thread(new Runnable() {

																// First holds 0, used as the start offset of the
																// first request, and from then on the total the
																// server reports.
																int max = 0;

																public void run() {
																	// This is where the heavy loading computation will be
																	try {
																		ApiClient api = new ApiClient();
																		Vector<KaraokeItem> allfavs = new Vector<KaraokeItem>();
																		String userid = getIntent().getExtras().getString("Userid");
																		// After the first page, every non-null cache entry
																		// is collected and pos counts how many favorites are
																		// held.
																		max = api.loadFavorites(userid, max);
																		int pos = 0;
																		for (int i = 0; i < ApiClient.karaokeCache().length; i++) {
																			if (ApiClient.getKaraokeAt(i) != null) {
																				allfavs.add((KaraokeItem) ApiClient.getKaraokeAt(i));
																				pos++;
																			}
																		}
																		// More pages are fetched, each starting at pos, only
																		// while the total is above pos and above 20. Example
																		// with 20 per page and a total of 45: fetches start
																		// at 20 and then at 40, pos reaches 45 and the loop
																		// ends. A total of 15 never triggers a second fetch.
																		while (max > pos
																				&& max > 20) {
																			max = api.loadFavorites(userid, pos);
																			// Unlike the first page, this stops at the first
																			// null entry, so later cache slots are not scanned.
																			for (int i = 0; i < ApiClient
																					.karaokeCache().length; i++) {
																				KaraokeItem item = (KaraokeItem) ApiClient
																						.getKaraokeAt(i);
																				if (item == null)
																					break;
																				allfavs.add(item);
																				pos++;
																			}
																		}

																		// The bar's maximum becomes the number of collected
																		// favorites.
																		progressDialog.setMax(pos);
																		isSaving = true;
																		int counter = 0;

																		while (counter < pos && isSaving) {

																			
																			progressDialog.setProgress(counter);
																			KaraokeItem kItem = allfavs
							
																					.elementAt(counter);

																			// Songs already marked downloaded with "1" are
																			// skipped, but they still count toward progress.
																			if (kItem != null
																					&& (kItem.downloaded == null || !kItem.downloaded
																							.equals("1"))) {
																				ApiClient apik = new ApiClient();
																				// When the info load fails, the error is logged and
																				// the song is skipped without saving anything.
																				if (!apik.loadKaraokeInfo(kItem.id))
																					AppLog.logError("KaraokePlayer.getKaraokeInfo",
																							"Error loading Karaoke Information");
																				else {

																					// Writes to rkmedia/rktmp<id>.abm and .abl, the same
																					// paths the delete branch removes.
																					ListItemsActivity
																							.downloadFile(
																									apik.karaokeInfo.audioFile,
																									Environment
																											.getExternalStorageDirectory()
																											.getAbsolutePath()
																											+ "/rkmedia/rktmp"
																											+ kItem.id
																											+ ".abm");

																					ListItemsActivity
																							.downloadFile(
																									apik.karaokeInfo.lyricsFile,
																									Environment
																											.getExternalStorageDirectory()
																											.getAbsolutePath()
																											+ "/rkmedia/rktmp"
																											+ kItem.id
																											+ ".abl");

																					// Stores the song's metadata locally. Offline VIP
																					// favorites are read back from this store in
																					// loadItems.
																					LocalSongStore localStore = new LocalSongStore(
																							activity);
																					localStore
																							.saveSong(
																									apik.karaokeInfo.id,
																									AppConfig.userId,
																									apik.karaokeInfo.title,
																									apik.karaokeInfo.artist,
																									kItem.genre,
																									apik.karaokeInfo.composer,
																									kItem.imageUrl,
																									kItem.rating,
																									kItem.duration,
																									"",
																									apik.karaokeInfo.format,
																									kItem.year);
																				}
																			}
																			
																			counter++;
																		}
																		// Runs whether the loop finished or was cancelled,
																		// so a partial download still marks local saving as
																		// on.
																		isSaving = false;

																		isLocalSaving = true;
																		SharedPreferences.Editor editor = preferences
																				.edit();
																		editor.putBoolean(
																				"islocalsaving",
																				true);
																		editor.commit();

																		

																	} catch (IOException e) {
																		e.printStackTrace();
																	}
																	// Dismissed straight from the worker thread once the
																	// download ends or fails.
																	if (progressDialog != null)
																		progressDialog
																				.dismiss();
																	if (wakeLock
																			.isHeld())
																		wakeLock
																				.release();
																}
															}).start();
														}
													});

													// Cancel switches the toggle back off, since the
													// click had just switched it on.
													alertDialog2.setButton2(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
															public void onClick( DialogInterface dialog, int which) {
																((ToggleButton) v).setChecked(false);
															}
														});

													alertDialog2.show();

												}

											}
										});
									}
								} else
									karaokeAdapter.editable = false;

								// Only recommended karaoke lists set this adapter flag.
								if (listType == 4 && isRecommended)
									karaokeAdapter.recommended = true;

								activity.setListAdapter(karaokeAdapter);
							} else if (listType == 6
									&& getIntent().getExtras().getInt(
											"isLocalRecordings") == 1) {

								// Local recordings (type 6 with isLocalRecordings == 1) are
								// checked before the general 6–9 range, which would otherwise
								// catch them.
								localRecordingAdapter = new ListLocalRecordingsAdapter(
										activity, localRecordings);

								activity.setListAdapter(localRecordingAdapter);
							} else if (listType > 5 && listType < 10) {
								// Online recording lists (types 6 to 9) share one adapter type.
								recordingAdapter = new RecordingListAdapter(activity, recordings);

								activity.setListAdapter(recordingAdapter);
							} else if (listType > 9 && listType < 12) {
								userAdapter = new UserListAdapter(activity,
										users);

								// The "Username" extra is required. The list counts as the current
								// user's own when it matches the logged-in name
								// case-insensitively.
								String username = getIntent().getExtras().getString("Username");
								
								userAdapter.isCurrentUser = username.equalsIgnoreCase(AppConfig.userName);

								// The unfollow action is shown only on the following list (type
								// 11).
								if (listType == 11)
									userAdapter.showUnfollow = true;
								else
									userAdapter.showUnfollow = false;

								activity.setListAdapter(userAdapter);
							} else if (listType == 12) {

								// Purchases have no paging and no sentinel rows.
								purchaseAdapter = new PurchaseListAdapter(
										activity, purchases);
								activity.setListAdapter(purchaseAdapter);

							} else if (listType == 14) {
								// Genres and languages both use GenreListAdapter, each with its
								// own Vector.
								genreAdapter = new GenreListAdapter(activity,
										genres);
								activity.setListAdapter(genreAdapter);
							} else if (listType > 14 && listType < 19) {
							
								duetAdapter = new DuetListAdapter(activity,
										duets);
								activity.setListAdapter(duetAdapter);
							} else if (listType == 20) {
								languageAdapter = new GenreListAdapter(activity,
										languages);
								activity.setListAdapter(languageAdapter);
							}
						} else {
							// No results: the label says so and no adapter is attached.
							txtResults.setText(getString(R.string.noresultslabel));
							AppLog.debug("ListKaraokesActivity.OnCreate", "No results");
						}

						// Comment header data is loaded on the worker thread above, separately from
						// the paged comments loaded in loadItems.
						if (listType == 13) {
							// The comment adapter is attached even with zero comments, because
							// loadItems puts a "HEADER" item at index 0 for the header data.
							txtResults.setText("");
							commentAdapter = new CommentListAdapter2(activity,comments);
							
							commentAdapter.setCommentData(commentData);
							activity.setListAdapter(commentAdapter);
							
						}

						if (listType == 19) {
							txtResults.setText("");
							
							if (duetData.duetId == "")
								alertDialog = DialogHelper.showAlert(activity, R.string.app_name, R.string.nosongduetos);
							else {
								// The duet adapter shares the comments Vector and receives the
								// "karID" and "avatarImg" extras with the duet data.
								duetDetailAdapter = new DuetDetailAdapter(activity, comments);
								duetDetailAdapter.setDuetData(duetData, getIntent().getExtras().getString("karID"), getIntent().getExtras().getString("avatarImg"));
								activity.setListAdapter(duetDetailAdapter);
							}
						}
						
					}
				});
				// Called right after posting the UI runnable, so the dialog may close before that
				// runnable has run.
				progressDialog.dismiss();
			}
		}).start();

		// Sets a global flag once per process for non-VIP keyword searches; nothing is shown here.
		if (!AppConfig.vipSearchHintShown && listType == 4 && !isRecommended && !AppConfig.userGroup.equalsIgnoreCase("VIP")) {
			AppConfig.vipSearchHintShown = true;
		}

	}

	/**
	 * Fetches one page starting at startFrom and returns the total the API reports, not the page
	 * size. The request is chosen by listType; the second half then appends the cache contents to
	 * the matching Vector, first removing the sentinel at startFrom on later pages. It runs on
	 * worker threads and on the UI thread, so any UI work inside it goes through runOnUiThread.
	 */
	final int loadItems(int startFrom) {
		int total = 0;
		ApiClient api = new ApiClient();
		int catid = 0;

		switch (listType) {
		// The free list uses the "free" query when opened from the free banner and the "editor"
		// query otherwise.
		case 1:
			if(isFreeBanner)
			total = api.loadKaraokes("free&type=free", startFrom);
			else
				total = api.loadKaraokes("editor&type=editor", startFrom);
			break;
			
		case 2:
			total = api.loadKaraokes("novedades&type=nov", startFrom);
			break;
		// Category -1 builds a query from the "Genre" and "Type" extras, -2 from "Language" and
		// "Type", and any other value loads that numeric category.
		case 3:
			catid = getIntent().getExtras().getInt("Category");
			if (catid == -1) {
				String type = getIntent().getExtras().getString("Type");
				String currentSQL = getIntent().getExtras().getString("Genre") + "&type=" + type;
				total = api.loadKaraokes(currentSQL, startFrom);
			}  else if (catid == -2) {
				String type = getIntent().getExtras().getString("Type");
				String currentSQL = getIntent().getExtras().getString("Language") + "&type=" + type;
				total = api.loadKaraokes(currentSQL, startFrom);
			}  else{
				total = api.loadKaraokesByCategory(catid, startFrom);
			}
			break;

		case 4:
			if (isRecommended) {
				// An empty user id is sent as "0".
				String userid = AppConfig.userId.length() <= 0 ? "0" : AppConfig.userId;
				total = api.loadRecommended(userid, startFrom);
				// The no-results alert appears only for an empty first page; later pages never
				// alert.
				if (total <= 0 && startFrom == 0) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							alertDialog = DialogHelper.showAlert(activity,	R.string.btnsearch, R.string.noresults);
						}
					});
				}
			} else {
				total = api.loadKaraokes(searchTerms != "" ? searchTerms : getIntent().getExtras().getString("SearchTerms"), startFrom);
				if (total <= 0 && startFrom == 0) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							alertDialog = DialogHelper.showAlert(activity,R.string.btnsearch, R.string.noresults);
						}
					});
				}
			}
			break;

		// When offline and VIP, favorites come from LocalSongStore, which replaces the karaokes
		// reference. The total is then the local count and the cache merge below is skipped.
		case 5: // Favorites
			if (AppConfig.loginRequired
					&& AppConfig.userGroup.equalsIgnoreCase("VIP")) {
				LocalSongStore localStore = new LocalSongStore(activity);
				karaokes = localStore.getSongs();
				total = karaokes.size();
			} else {
				String userId = getIntent()	.getExtras().getString("Userid");
				total = api.loadFavorites(userId, startFrom);
				// The no-favorites alert appears only when the list belongs to the current user.
				if (total <= 0 && startFrom == 0
						&& userId.equals(AppConfig.userId)) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							alertDialog = DialogHelper.showAlert(activity,
									R.string.btnsearch, R.string.nofavoriteresults);
						}
					});
				}
			}
			break;
		case 6: // My recordings
			// Without a logged-in user an alert is shown and the total stays 0.
			if (AppConfig.userId.length() <= 0) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						alertDialog = DialogHelper.showAlert(activity, R.string.user, R.string.usernotloggedin);
					}
				});
			} else {
				int type = getIntent().getExtras().getInt("isLocalRecordings");
				// A type of 0 loads online recordings by username with "&exact=1" appended to the
				// query; any other value reads the local recordings store.
				if (type == 0) {
					// user's online recordings
					String username = getIntent().getExtras().getString("Username");
					username = username + "&exact=1";

					String locale = getIntent().getExtras().getString("localization");
					if (locale != null && locale.length() > 0)
						total = api.loadRecordingsLocalized(username, startFrom, locale);
					else
						total = api.loadRecordings(username, startFrom);

				} else {
					// Replaces the localRecordings reference with the store's list, whose size is
					// the total.
					LocalRecordings localStore = new LocalRecordings(activity);
					localRecordings = localStore.getLocalRecordings();
					total = localRecordings.size();

				}
			}
			break;
		case 7: // Last recordings
			total = api.loadLastRecordings(startFrom);
			break;
		// The ranking request ignores startFrom; paging for this type is handled by the fixed
		// total below.
		case 8: // Top Recordings
			total = api.loadRanking();
			break;
			
		case 9: // Search for user recordings
				total = api.loadRecordings(getIntent().getExtras().getString("SearchTerms"), startFrom);
				if (total <= 0 
						&& startFrom == 0) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							alertDialog = DialogHelper.showAlert(activity, R.string.btnsearch, R.string.noresults);
						}
					});
				}	
			
			break;
		case 10: // Followers
			total = api.loadUsers(getIntent().getExtras().getString("Username"), startFrom);
			if (total <= 0
					&& startFrom == 0) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						alertDialog = DialogHelper.showAlert(activity, R.string.btnsearch, R.string.noresults);
					}
				});
			}
			break;
		case 11: // Following
			total = api.loadFollowing(getIntent().getExtras().getString("Username"), startFrom);
			if (total <= 0
					&& startFrom == 0) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						alertDialog = DialogHelper.showAlert(activity,	R.string.btnsearch, R.string.noresults);
					}
				});
			}
			break;
		case 12: // Purchases
			total = api.loadPurchases();
			if (total <= 0
					&& startFrom == 0) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						alertDialog = DialogHelper.showAlert(activity,
								R.string.btnsearch, R.string.noresults);
					}
				});
			}
			break;
		case 13: // Comments
			String recId = getIntent().getExtras().getString("recID");
			String locale = getIntent().getExtras().getString("localization");
			if (locale != null && locale.length() > 0)
				total = api.loadCommentsLocalized(recId, startFrom, locale);
			else
				total = api.loadComments(recId, startFrom);
			break;
		case 14: // Genres
			total = api.loadGenres(startFrom);
			if (total <= 0
					&& startFrom == 0) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						alertDialog = DialogHelper.showAlert(activity,
								R.string.btnsearch, R.string.noresults);
					}
				});
			}
			break;
		case 16:
			total = api.loadFeatured(startFrom);
			break;

		case 17: // User Duets
			total = api.loadUserDuets(getIntent().getExtras().getString("UserId"), startFrom);
			if (total <= 0
					&& startFrom == 0) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						alertDialog = DialogHelper.showAlert(activity, R.string.btnsearch, R.string.noresults);
					
					}
				});
			}
			break;

		case 18: // Song Duets
			total = api.loadSongDuets(getIntent().getExtras().getString("SongId"), startFrom);
			if (total <= 0
					&& startFrom == 0) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						alertDialog = DialogHelper.showAlert(activity,	R.string.btnsearch, R.string.nosongduetos);
	
					}
				});
			}
			break;

		case 19: // duets comments
			// Reuses the recId variable declared under case 13, since switch cases share one
			// scope.
			recId = getIntent().getExtras().getString("recID");
			if ("".length() > 0)
				total = api.loadCommentsLocalized(recId, startFrom, "");
			else
				total = api.loadComments(recId, startFrom);
			break;
			
		case 20: // Languages
			total = api.loadLanguages(startFrom);
			if (total <= 0 && startFrom == 0) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						alertDialog = DialogHelper.showAlert(activity,
								R.string.btnsearch, R.string.noresults);
						
					}
				});
			}
			break;
		}

		// Merge phase. It reads ApiClient's static cache, which the request above has just filled.
		if (listType > 0 && listType < 6) {

			// Offline favorites already hold their full list, so they skip the merge.
			if (listType != 5 || !AppConfig.loginRequired) {
				// The free list ends with two sentinels, LOADMORE and SHOWMOREKARAOKES, and the
				// caller passes the index of LOADMORE, size-2. Example: 20 songs plus sentinels at
				// 20 and 21 gives startFrom 20, then index 21 is removed before 20 so the first
				// removal does not shift the second.
				if (startFrom > 0) {
					if (listType == 1) {
						karaokes.remove(startFrom + 1);
						karaokes.remove(startFrom);
					} else
						karaokes.remove(startFrom);
				}
				// Null slots are skipped, so a short page leaves no gaps in the list.
				for (int i = 0; i < ApiClient.karaokeCache().length; i++) {

					KaraokeItem obtained = (KaraokeItem) ApiClient.getKaraokeAt(i);

					if (obtained != null) {
						karaokes.add(obtained);
					}
				}
				
				// LOADMORE is added when the total is above the rows held, or always for
				// recommended songs. Example: a total of 50 with 20 rows held adds the sentinel;
				// 20 of 20 does not.
				if (total > karaokes.size() || (listType == 4 && isRecommended)) {
					KaraokeItem loadMore = new KaraokeItem();
					loadMore.id = "LOADMORE";
					karaokes.add(loadMore);
				}
				// Added after LOADMORE, so SHOWMOREKARAOKES is always the last row of the free
				// list.
				if (listType == 1) {
					KaraokeItem loadMore = new KaraokeItem();
					loadMore.id = "SHOWMOREKARAOKES";
					karaokes.add(loadMore);
				}

				// Keyword search also gets genre filters. Up to two buttons are shown, each
				// opening a type 3 list with Category -1 for that genre.
				if (listType == 4 && !isRecommended) {

					genreFilters.clear();

					GenreFilter gen;

					for (int j = 0; j < ApiClient.genreFilterCache().length; j++) {
						gen = (GenreFilter) ApiClient.getGenreFilterAt(j);
						if (gen != null)
							genreFilters.add(gen);
					}

					// Final copy of the total for the UI runnable.
					final int numresult = total;

					activity.runOnUiThread(new Runnable() {
						public void run() {
							LinearLayout catLayout = (LinearLayout) activity.findViewById(R.id.genresLayout1);
							if (genreFilters.size() > 0) {
								catLayout.setVisibility(View.VISIBLE);
								TextView lbl1 = (TextView) findViewById(R.id.lblgenres1);
								// The total replaces "#results#" in the foundgenres text.
								lbl1.setText(getString(R.string.foundgenres).replace("#results#", String.valueOf(numresult)));
								Button btn1 = (Button) findViewById(R.id.btngenre1);
								final GenreFilter genInfo1 = (GenreFilter) genreFilters.get(0);
								btn1.setText(genInfo1.name);

								btn1.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										Intent intent = new Intent(v.getContext(), ListItemsActivity.class);
										intent.putExtra("ListType", 3);
										intent.putExtra("Category", -1);
										intent.putExtra("Genre", genInfo1.id);
										intent.putExtra("GenreName", genInfo1.name);
										intent.putExtra("Type", genInfo1.type);

										startActivityForResult(intent, 0);
									}
								});
								Button btn2 = (Button) findViewById(R.id.btngenre2);

								if (genreFilters.size() > 1) {

									btn2.setVisibility(View.VISIBLE);
									final GenreFilter genInfo2 = (GenreFilter) genreFilters.get(1);
									btn2.setText(genInfo2.name);

									btn2.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											Intent intent = new Intent(
													v.getContext(),
													ListItemsActivity.class);
											intent.putExtra("ListType", 3);
											intent.putExtra("Category", -1);
											intent.putExtra("Genre", genInfo2.id);
											intent.putExtra("GenreName", genInfo2.name);
											intent.putExtra("Type", genInfo2.type);

											startActivityForResult(intent, 0);
										}
									});
								} else
									btn2.setVisibility(View.GONE);
							} else
								catLayout.setVisibility(View.GONE);
						}
					});
				}
			}

		} else if (listType == 6
				&& getIntent().getExtras().getInt("isLocalRecordings") == 1) {
			// Local recordings have no paging; the total is the stored count.
			total = localRecordings.size();

		} else if (listType > 5 && listType < 10) { // user recordings, last
													// recordings and best
													// recordings
			if (startFrom > 0)
				recordings.remove(startFrom);

			// The ranking loads once. "RKBOT" takes cache entries from index 5 onward, any other
			// type takes the first five. With the total fixed at 5, LOADMORE is added only when
			// fewer than five rows are held.
			if (listType == 8) { // Best recordings
				String type = getIntent().getExtras().getString("RankingType");
				if (type.equalsIgnoreCase("RKBOT")) {
					for (int i = 5; i < ApiClient.karaokeCache().length; i++) {
						// The cast assumes the last request filled the cache with Recording
						// objects; every branch below likewise casts to its own item type.
						Recording recording = (Recording) ApiClient.getKaraokeAt(i);
						if (recording != null)
							recordings.add(recording);
					}
				} else {
					for (int i = 0; i < 5; i++) {
						Recording recording = (Recording) ApiClient.getKaraokeAt(i);
						if (recording != null)
							recordings.add(recording);
					}
				}
				// ranking lists always report five entries
				total = 5;
			} else {
				for (int i = 0; i < ApiClient.karaokeCache().length; i++) {
					Recording recording = (Recording) ApiClient.getKaraokeAt(i);
					if (recording != null)
						recordings.add(recording);
				}
			}
			if (total > recordings.size()) {
				Recording loadMore = new Recording();
				loadMore.id = "LOADMORE";
				recordings.add(loadMore);
			}
		} else if (listType > 9 && listType < 12) { // Following and search for
													// user
			if (startFrom > 0)
				users.remove(startFrom);
			// Users page like karaokes: drop the sentinel at startFrom, append the cache, and add
			// LOADMORE while the total is above the row count.
			UserItem user;
			for (int i = 0; i < ApiClient.karaokeCache().length; i++) {
				user = (UserItem) ApiClient.getKaraokeAt(i);
				if (user != null)
					users.add(user);
			}

			if (total > users.size()) {
				UserItem loadMore = new UserItem();
				loadMore.id = "LOADMORE";
				users.add(loadMore);
			}
		} else if (listType == 12) {
			// Every non-null cache entry becomes a purchase row, with no sentinel.
			ListItem item;
			for (int i = 0; i < ApiClient.karaokeCache().length; i++) {
				item = (ListItem) ApiClient.getKaraokeAt(i);
				if (item != null)
					purchases.add(item);
			}
		}

		else if (listType == 13) {
			CommentItem comment;
			
			// The first page starts with a "HEADER" placeholder; later pages remove the LOADMORE
			// at startFrom instead.
			if (startFrom == 0) {
				comment = new CommentItem();
				comment.id = "HEADER";
				comments.add(comment);
			} else
				comments.remove(startFrom);
			
			for (int i = 0; i < ApiClient.karaokeCache().length; i++) {
				comment = (CommentItem) ApiClient.getKaraokeAt(i);
				if (comment != null)
					comments.add(comment);
			}


			// The size includes HEADER. Example: a total of 25 with HEADER plus 20 comments gives
			// 21 rows, so LOADMORE is added; with no real comments it never is.
			if (comments.size() > 1 && total > comments.size()) {
				comment = new CommentItem();
				comment.id = "LOADMORE";
				comments.add(comment);
			}

		}

		else if (listType == 14) {// Load genres
			// Genres page the same way as users.
			GenreItem genre;
			if (startFrom > 0)
				genres.remove(startFrom);
			for (int i = 0; i < ApiClient.karaokeCache().length; i++) {
				genre = (GenreItem) ApiClient.getKaraokeAt(i);
				if (genre != null)
					genres.add(genre);
			}

			if (total > genres.size()) {
				genre = new GenreItem();
				genre.id = "LOADMORE";
				genres.add(genre);
			}
		} else if (listType > 14 && listType < 19) {// load duets
			// Duets page the same way as users.
			DuetItem duet;
			if (startFrom > 0)
				duets.remove(startFrom);

			for (int i = 0; i < ApiClient.karaokeCache().length; i++) {
				duet = (DuetItem) ApiClient.getKaraokeAt(i);
				if (duet != null)
					duets.add(duet);
			}

			if (total > duets.size()) {
				duet = new DuetItem();
				duet.id = "LOADMORE";
				duets.add(duet);
			}
		}
		else if( listType == 19){
			// Duet comments use the same header, paging and LOADMORE rules as recording comments.
			CommentItem comment;
			if (startFrom == 0) {
				comment = new CommentItem();
				comment.id = "HEADER";
				comments.add(comment);
			} else
				comments.remove(startFrom);
			
			for (int i = 0; i < ApiClient.karaokeCache().length; i++) {
				comment = (CommentItem) ApiClient.getKaraokeAt(i);
				if (comment != null)
					comments.add(comment);
			}

			if (comments.size() > 1 && total > comments.size()) {
				comment = new CommentItem();
				comment.id = "LOADMORE";
				comments.add(comment);
			}
			
		}
		else if (listType == 20) {// load languages
			// Languages page the same way as genres.
			GenreItem manguage;
			if (startFrom > 0)
				languages.remove(startFrom);

			for (int i = 0; i < ApiClient.karaokeCache().length; i++) {
				manguage = (GenreItem) ApiClient.getKaraokeAt(i);
				if (manguage != null)
					languages.add(manguage);
			}

			if (total > languages.size()) {
				manguage = new GenreItem();
				manguage.id = "LOADMORE";
				languages.add(manguage);
			}
		}
		return total;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// All row clicks go through handleItemClick.
		super.onListItemClick(l, v, position, id);

		handleItemClick(position, v);
	}

	public final void handleItemClick(final int position, final View v) {
		// Network state is checked again on each click, so loginRequired follows connectivity
		// changes.
		NetworkUtils netchecker = new NetworkUtils();
		if (!netchecker.isNetworkAvailable(this)) {
			AppConfig.loginRequired = true;
		} else
			AppConfig.loginRequired = false;

		if (listType > 0 && listType < 6) {

			// The free list's last row opens the new-releases list (type 2) and closes this
			// screen.
			if (karaokes.get(position).id.equalsIgnoreCase("SHOWMOREKARAOKES")) {

				// Open new releases

				Intent intent = new Intent(v.getContext(), ListItemsActivity.class);
				intent.putExtra("ListType", 2);

				startActivityForResult(intent, 2);
				AnalyticsTracker.trackScreen("[PFX]new_releases[SFX]", v.getContext());
				finish();

			} else if (karaokes.get(position).id.equalsIgnoreCase("LOADMORE")) {
				// Load more Karaokes
				AppLog.info("ListKaraokesActivity.onListItemClick", "You selected LOAD MORE ");

				// The sentinel row changes to a loading label while the next page loads.
				TextView txtLoading = (TextView) v.findViewById(R.id.lblLoadMoreTitle);
				txtLoading.setText(R.string.loading);
				progressDialog = ProgressDialog.show(this, "",	getString(R.string.loading), true, false);
				new Thread(new Runnable() {
					public void run() {
						// Recommended songs reload from zero after clearing, so the whole list is
						// replaced instead of extended.
						if (listType == 4 && isRecommended) {
							karaokes.clear();
							loadItems(0);
						} else if(listType == 1){
							// For the free list the LOADMORE index is size-2, because
							// SHOWMOREKARAOKES follows it; for the others it is size-1.
							loadItems(karaokes.size()-2);
						}
						else
							loadItems(karaokes.size() - 1);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								// Points the adapter at the current Vector before refreshing.
								karaokeAdapter.items = karaokes;
								karaokeAdapter.notifyDataSetChanged();
							}
						});
						progressDialog.dismiss();
					}
				}).start();

				if (listType == 1)
					AnalyticsTracker.trackScreen("[PFX]free_karaokes_more[SFX]", this);
				if (listType == 2)
					AnalyticsTracker.trackScreen("[PFX]new_releases_more[SFX]", this);
			} else {
				AppLog.info("ListKaraokesActivity.onListItemClick", "You selected: " + karaokes.get(position).title);

				final KaraokeItem karaoke = karaokes.get(position);

				AppConfig.tags.split(",");
				// A VIP song picked by a non-VIP user opens the subscription dialog instead of the
				// player.
				if (!AppConfig.userGroup.equalsIgnoreCase("VIP")
						&& karaoke.access.equalsIgnoreCase("VIP")
						) {

					popupDialog = DialogHelper.showSubscriptionDialog(activity);

				} else if (!AppConfig.userGroup.equalsIgnoreCase("VIP")
						&& karaoke.access.equalsIgnoreCase("VIP")
						) {
					Intent intent = new Intent(v.getContext(), AlertGoVip.class);
					intent.putExtra("SongId", karaoke.id);
					startActivityForResult(intent, 0);

				} else {
					// The title is passed under two keys, "KaraokeTitle" and "KaraokeTitleOnly".
					Intent intent = new Intent(v.getContext(), KaraokePlayer.class);
					intent.putExtra("KaraokeID", karaoke.id);
					intent.putExtra("KaraokeTitle", karaoke.title);
					intent.putExtra("KaraokeTitleOnly", karaoke.title);
					intent.putExtra("KaraokeArtist", karaoke.artist);
					intent.putExtra("KaraokeAccess", karaoke.access);
					intent.putExtra("KaraokeLanguage", karaoke.language);

					startActivityForResult(intent, 0);
				}
			}
		} else if (listType == 6
				&& getIntent().getExtras().getInt("isLocalRecordings") == 1) {

			final LocalRecordingEntry localRecording = (LocalRecordingEntry) localRecordings.get(position);

			Intent intent;
			// Both kinds open VideoPlayer; recording type 2 also sets IsAudio.
			if (localRecording.iRecordingType == 2) {
				intent = new Intent(v.getContext(), VideoPlayer.class);
				intent.putExtra("IsAudio", true);
			} else
				intent = new Intent(v.getContext(), VideoPlayer.class);

			intent.putExtra("SongTitle", localRecording.strSongTitle);
			intent.putExtra("Artist", localRecording.strSongArtist);
			intent.putExtra("RecordingFile", localRecording.strFilename);

			startActivityForResult(intent, 0);

		} else if (listType > 5 && listType < 10) {
			// Clears the global reload flag before any recording row action.
			AppConfig.reloadOnReturn = false;
			if (recordings.get(position).id.equalsIgnoreCase("LOADMORE")) {
				// Load more Recordings
				AppLog.info("ListKaraokesActivity.onListItemClick",	"You selected LOAD MORE ");

				TextView txtLoading = (TextView) v.findViewById(R.id.lblLoadMoreTitle);
				txtLoading.setText(R.string.loading);

				progressDialog = ProgressDialog.show(this, "",getString(R.string.loading), true, false);
				new Thread(new Runnable() {
					public void run() {
						// The sentinel is the last row, so size-1 is its index and the next page
						// starts there.
						loadItems(recordings.size() - 1);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								recordingAdapter.items = recordings;
								recordingAdapter.notifyDataSetChanged();
							}
						});
						progressDialog.dismiss();
					}
				}).start();

				if (listType == 7) {
					AnalyticsTracker.trackScreen("[PFX]last_recordings_more[SFX]",	this);
				}

			} else {
				AppLog.info("ListKaraokesActivity.onListItemClick",	"You selected: " + recordings.get(position).title);

				final Recording recording = recordings.get(position);

				// Load the extended info about the recording and show the next screen
				Intent intent;
				
				  
				// The recording detail screen receives the id and the localization extra passed
				// through from this screen's intent.
				intent= new Intent(v.getContext(), FichaRecordingActivity.class);
		
				intent.putExtra("recID", recording.id);
				intent.putExtra("localization",	getIntent().getExtras().getString("localization"));
				
				startActivityForResult(intent, 0);

			}
		} else if (listType > 9 && listType < 12) {
			if (users.get(position).id.equalsIgnoreCase("LOADMORE")) {
				// Load more users
				AppLog.info("ListUsersActivity.onListItemClick","You selected LOAD MORE ");

				TextView txtLoading = (TextView) v.findViewById(R.id.lblLoadMoreTitle);
				txtLoading.setText(R.string.loading);

				// Same load-more pattern as recordings, applied to the users Vector.
				progressDialog = ProgressDialog.show(this, "Song Stage",getString(R.string.loading), true, false);
				new Thread(new Runnable() {
					public void run() {
						loadItems(users.size() - 1);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								userAdapter.items = users;
								userAdapter.notifyDataSetChanged();
							}
						});
						progressDialog.dismiss();
					}
				}).start();
			} else {
				// Show user karaokes
				Intent intent = new Intent(v.getContext(), MyKaraokeActivity.class);
				// Opens the chosen user's profile screen by username.
				intent.putExtra("Username", users.get(position).username);
				startActivityForResult(intent, 0);
			}
		} else if (listType == 12) {
			// A purchase click only copies product, price and currency into global AppConfig
			// fields; no screen is opened here.
			ListItem item = (ListItem) purchases.get(position);
			if (item != null) {
				AppLog.info("ListItemsActivity",
						"Purchasing:" + item.productId + " for " + item.price + item.currency);
				AppConfig.purchaseCurrency = item.currency;
				AppConfig.purchasePrice = item.price;
				AppConfig.purchaseId = item.productId;
			}
		} else if (listType == 13) {
			// Only the LOADMORE row reacts; clicks on comments and on the header do nothing.
			if (comments.get(position).id.equalsIgnoreCase("LOADMORE")) {
				// Load more comments
				AppLog.info("ListCommentsActivity.onListItemClick",
						"You selected LOAD MORE ");

				TextView txtLoading = (TextView) v.findViewById(R.id.lblLoadMoreTitle);
				txtLoading.setText(R.string.loading);

				progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true, false);
				new Thread(new Runnable() {
					public void run() {
						loadItems(comments.size() - 1);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								commentAdapter.items = comments;
								commentAdapter.notifyDataSetChanged();
							}
						});
						progressDialog.dismiss();
					}
				}).start();

				if (listType == 7) {
					AnalyticsTracker.trackScreen("[PFX]last_recordings_more[SFX]", this);
				}

			}
		} else if (listType == 14) {
			if (genres.get(position).id.equalsIgnoreCase("LOADMORE")) {
				// Load more genres
				AppLog.info("ListKaraokesActivity.onListItemClick",	"You selected LOAD MORE ");

				TextView txtLoading = (TextView) v.findViewById(R.id.lblLoadMoreTitle);
				txtLoading.setText(R.string.loading);
				progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true, false);
				new Thread(new Runnable() {
					public void run() {
						loadItems(genres.size() - 1);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								genreAdapter.items = genres;
								genreAdapter.notifyDataSetChanged();
							}
						});

						progressDialog.dismiss();
					}
				}).start();
			} else {

				// A genre opens a type 3 list with Category -1 and Type "genre", the same shape
				// the search genre filters use.
				GenreItem genre = (GenreItem) genres.get(position);
				if (genre != null) {
					Intent intent = new Intent(v.getContext(),
							ListItemsActivity.class);
					intent.putExtra("ListType", 3);
					intent.putExtra("Category", -1);
					intent.putExtra("Genre", genre.id);
					intent.putExtra("GenreName", genre.name);
					intent.putExtra("Type", "genre");
					startActivityForResult(intent, 0);
				}
			}

		} else if (listType > 14 && listType < 19) {

			// Clears the global reload flag before any duet row action.
			AppConfig.reloadOnReturn = false;

			if (duets.get(position).id.equalsIgnoreCase("LOADMORE")) {
				// Load more duets
				AppLog.info("ListKaraokesActivity.onListItemClick",
						"You selected LOAD MORE ");

				TextView txtLoading = (TextView) v.findViewById(R.id.lblLoadMoreTitle);
				txtLoading.setText(R.string.loading);

				progressDialog = ProgressDialog.show(this, "",	getString(R.string.loading), true, false);
				new Thread(new Runnable() {
					public void run() {
						loadItems(duets.size() - 1);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								duetAdapter.items = duets;
								duetAdapter.notifyDataSetChanged();
							}
						});
						progressDialog.dismiss();
					}
				}).start();

			} else {
				AppLog.info(
						"ListKaraokesActivity.onListItemClick",
						"You selected: "
								+ duets.get(position).title);

				final DuetItem duet = duets.get(position);

				Intent intent;

				// The duet detail screen needs the duet id, the localization and the duet's
				// username.
				intent = new Intent(v.getContext(), FichaDuetoActivity.class);

				intent.putExtra("recID", duet.id);
				intent.putExtra("localization",	getIntent().getExtras().getString("localization"));
				intent.putExtra("Username", duet.username);

				startActivityForResult(intent, 0);
			}

		}
		else if( listType == 19){
			
			if (comments.get(position).id.equalsIgnoreCase("LOADMORE")) {
				// Load more comments
				AppLog.info("ListCommentsActivity.onListItemClick",
						"You selected LOAD MORE ");

				TextView txtLoading = (TextView) v.findViewById(R.id.lblLoadMoreTitle);
				txtLoading.setText(R.string.loading);

				progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true, false);
				new Thread(new Runnable() {
					public void run() {
						loadItems(comments.size() - 1);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								// Null-checked, because the duet adapter is not created when the
								// duet header alert was shown.
								if (duetDetailAdapter != null)
									duetDetailAdapter.notifyDataSetChanged();
							}
						});
						progressDialog.dismiss();
					}
				}).start();

				if (listType == 7) {
					AnalyticsTracker.trackScreen("[PFX]last_recordings_more[SFX]", this);
				}

			}
		}
		else if(listType == 20) { // languages
			if (languages.get(position).id.equalsIgnoreCase("LOADMORE")) {
				// Load more languages
				AppLog.info("ListKaraokesActivity.onListItemClick",	"You selected LOAD MORE ");

				TextView txtLoading = (TextView) v.findViewById(R.id.lblLoadMoreTitle);
				txtLoading.setText(R.string.loading);
				progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true, false);
				new Thread(new Runnable() {
					public void run() {
						loadItems(languages.size() - 1);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								languageAdapter.items = languages;
								languageAdapter.notifyDataSetChanged();
							}
						});

						progressDialog.dismiss();
					}
				}).start();
			} else {

				// A language opens a type 3 list with Category -2 and Type "lang".
				GenreItem language = (GenreItem) languages.get(position);
				if (language != null) {
					Intent intent = new Intent(v.getContext(),
							ListItemsActivity.class);
					intent.putExtra("ListType", 3);
					intent.putExtra("Category", -2);
					intent.putExtra("Language", language.id);
					intent.putExtra("LanguageName", language.name);
					intent.putExtra("Type", "lang");
					startActivityForResult(intent, 0);
				}
			}
		}
	}

	/**
	 * Streams a URL into the local file urlLocal, flipping bits in the first buffer read. It
	 * throws IOException when the rkmedia folder cannot be created or any stream operation fails.
	 */
	public static void downloadFile(String urlString, String urlLocal) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory()

				.getAbsolutePath()

				+ "/rkmedia/rktmp");

		// The parent of ".../rkmedia/rktmp" is ".../rkmedia", so this only makes sure the folder
		// exists; "rktmp" is a file-name prefix the callers use.
		File parent = file.getParentFile();

		if (!parent.exists() && !parent.mkdirs()) {
			AppLog.logError("startRecording", "FILE CANNOT BE CREATED");
			throw new IOException("Path to file could not be created.");
		}

		URL url = new URL(urlString);
		URLConnection con = url.openConnection();
		con.connect();
		InputStream is = new BufferedInputStream(url.openStream());
		OutputStream output = new FileOutputStream(urlLocal);

		// Reads in 1024-byte chunks; the last chunk may be shorter.
		byte data[] = new byte[1024];
		int count;
		int segment = 0;

		byte key = (byte) 0xa8;

		// only the first block read is XOR-scrambled
		while ((count = is.read(data)) != -1) {
			// The whole array is XORed but only the first count bytes are written, so the changed
			// span is whatever the first read returned. Later reads are written unchanged, and
			// applying the same XOR again restores the original bytes.
			if (segment == 0) {
				for (int b = 0; b < data.length; b++) {
					data[b] ^= key;
				}
				segment = 1;
			}

			output.write(data, 0, count);
		}
		// The output is flushed and closed before the input; both close only on the success path.
		output.flush();
		output.close();
		is.close();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts the Flurry analytics session, ended in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Passes activity results to the active Facebook Session. Any exception from the call
			// is ignored.
			Session.getActiveSession().onActivityResult(this, requestCode,
					resultCode, data);

		} catch (Exception e) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Comment lists reload their first page on each resume, with HEADER added again. On first
		// start commentAdapter is still null because the worker thread sets it later, so no second
		// load happens then.
		if ((listType == 13 || listType == 19) && commentAdapter!=null && !commentAdapter.loading) {
			comments.clear();
			resultCount = loadItems(0);
			commentAdapter.notifyDataSetChanged();
		}

		// Hides the credit label and icon; the try block ignores layouts that lack them.
		try {
			((TextView) findViewById(R.id.lblCredits)).setVisibility(View.INVISIBLE);
			((ImageView) findViewById(R.id.imgCredit)).setVisibility(View.INVISIBLE);
		} catch (Exception e) {

		}

	}

}
