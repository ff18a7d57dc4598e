/*
 * Shows a user's karaoke profile screen and rebuilds it on every resume. It first recomputes
 * network state into AppConfig.loginRequired and sends users who are not logged in to
 * InitAppActivity. Otherwise it fills the layout from a loaded or cached profile, or from
 * AppConfig fields when offline or neutral. Buttons open recordings, favorites, followers, duets,
 * VIP purchase, edit and logout screens, passing list types and user keys as extras. The avatar
 * downloads on a worker thread and is set on the UI thread, and static AppConfig fields are the
 * state shared with other screens.
 */
package com.telmenia.redkaraoke;

import android.content.pm.ActivityInfo;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telmenia.api.ApiClient;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.helpers.DialogHelper;
import com.telmenia.redkaraoke.singrecord.util.AppLog;
import com.telmenia.redkaraoke.singrecord.util.NetworkUtils;
import com.telmenia.redkaraoke.singrecord.util.PreferencesWrapper;
import com.telmenia.redkaraoke.singrecord.internetBrowser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public class MyKaraokeActivity extends Activity {

	/**
	 * Its currentProfile is filled by loadProfile or copied from the cache in onResume, and click
	 * handlers read it when clicked, not when they were created.
	 */
	ApiClient profile;
	/**
	 * Holds the last blank-search alert so onPause can dismiss it.
	 */
	AlertDialog errorDialog;
	/**
	 * Lets anonymous listeners and the avatar thread reach this activity without qualified this
	 * references.
	 */
	Activity activity;
	/**
	 * True only when the "CloseAfterLogin" extra equals "YES" ignoring case; any missing extra
	 * gives false.
	 */
	private boolean closeAfterLogin = false;

	/**
	 * When true, the screen shows AppConfig values with neutralLocation and a generic avatar
	 * instead of a loaded profile; onResume resets it to false at the end, so it lasts one build.
	 */
	boolean showNeutral = false;
	private String neutralLocation = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Below API 9 the orientation is fixed to landscape.
		if (Build.VERSION.SDK_INT < 9) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		activity = this;
		// onResume repeats this check, because connectivity can change while the activity is
		// paused.
		if (!NetworkUtils.isNetworkAvailable(MyKaraokeActivity.this)) {
			// There is no network, login required.
			AppConfig.loginRequired = true;
		} else {
			AppConfig.loginRequired = false;
		}
		// Created once per activity instance and reused across resumes, so a cached or loaded
		// profile survives until reloaded.
		profile = new ApiClient();

	}

	public void onResume() {
		super.onResume();

		DialogHelper.setup(this, true);
		if (!NetworkUtils.isNetworkAvailable(MyKaraokeActivity.this)) {
			// There is no network, login required.
			AppConfig.loginRequired = true;
		} else {
			AppConfig.loginRequired = false;
		}

		// A null extras bundle or a missing key throws inside the chain and lands in the catch, so
		// the flag is false unless the value is, say, "yes" or "YES".
		try {
			closeAfterLogin = this.getIntent().getExtras()
					.getString("CloseAfterLogin")
					.equalsIgnoreCase("YES") ? true : false;
		} catch (Exception e) {
			closeAfterLogin = false;
		}

		// Opens the same preference file that the logout handler later clears.
		PreferencesWrapper prefs = new PreferencesWrapper(MyKaraokeActivity.this,
				getSharedPreferences("SFTBLT.CFG", 0));

		int numRegistrations = prefs.getInt("numRegistrations", 0);

		// Returning right after finish keeps the code below from calling findViewById on a layout
		// that was never set.
		if (!AppConfig.isLoggedIn) {

			Intent intent = new Intent(this, InitAppActivity.class);
			startActivityForResult(intent, 0);
			finish();

			return;

		} else {
			setContentView(R.layout.mykaraoke);

			String selectedUsername = "";

			// When the extras or the "Username" key are absent, the name stays empty and the
			// screen shows the signed-in user. When the extras exist but the key does not, the
			// null value is skipped, so the name stays an empty string.
			try {
				String extraUsername = this.getIntent().getExtras().getString("Username");
				if (extraUsername != null) {
					selectedUsername = extraUsername;
				}

			} catch (Exception e) {
			}

			final View btnBack = findViewById(R.id.btnBack);
			// Starts GONE; the own-profile paths switch it to INVISIBLE, which keeps its layout
			// space while staying hidden.
			btnBack.setVisibility(View.GONE);

			btnBack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();

				}
			});

			// Profile data is used only when online and not neutral; every other case builds the
			// header from the selected name or AppConfig alone.
			if (!AppConfig.loginRequired && !showNeutral) {

				if (selectedUsername.length() > 0) {
					profile.loadProfile(selectedUsername);
				} else {

					btnBack.setVisibility(View.INVISIBLE);
					// Reuse the cached session profile while it is still fresh
					if (AppConfig.cachedProfile != null
							&& (System.currentTimeMillis() - AppConfig.cacheTimestamp) < AppConfig.cacheDuration) {
						profile.currentProfile = (com.telmenia.api.Profile) AppConfig.cachedProfile;
					} else {
						// The cache is stale or empty, so the signed-in user is reloaded and the
						// timestamp reset; with a cacheDuration of 300000 ms, a profile cached
						// 200000 ms ago is reused and one cached 400000 ms ago is reloaded here.
						// Copying the group feeds the VIP checks in the offline branch and in
						// onWindowFocusChanged.
						profile.loadProfile(AppConfig.userName);
						AppConfig.cachedProfile = profile.currentProfile;
						AppConfig.userGroup = profile.currentProfile.group;
						AppConfig.cacheTimestamp = System.currentTimeMillis();
					}

				}

				TextView lblUsername = (TextView) findViewById(R.id.lblUsername);
				lblUsername.setText(profile.currentProfile.username);

				TextView lblUserGenre = (TextView) findViewById(R.id.lblUserGenre);

				// The gender value is matched ignoring case against two fixed words, each mapped
				// to a string resource; any other value leaves the label blank.
				if (profile.currentProfile.gender.equalsIgnoreCase("hombre")) {
					lblUserGenre.setText(R.string.man);
				} else if (profile.currentProfile.gender
						.equalsIgnoreCase("mujer")) {
					lblUserGenre.setText(R.string.woman);
				} else {
					lblUserGenre.setText("");
				}

				TextView lblLocation = (TextView) findViewById(R.id.lblLocation);
				// A city of "Lima" with country "Peru" shows "Lima-Peru"; an empty city shows the
				// country alone.
				if (profile.currentProfile.city.length() > 0) {
					lblLocation.setText(profile.currentProfile.city + "-"
							+ profile.currentProfile.country);
				} else {
					lblLocation.setText(profile.currentProfile.country);
				}

				TextView lblBio = (TextView) findViewById(R.id.lblBio);
				lblBio.setText(profile.currentProfile.bio);

			} else {

				// No profile is loaded on this path, so currentProfile is left as it was and only
				// names from the extras or AppConfig are shown.
				TextView lblUsername = (TextView) findViewById(R.id.lblUsername);

				if (selectedUsername.length() > 0) {
					lblUsername.setText(selectedUsername);
				} else {
					btnBack.setVisibility(View.INVISIBLE);
					lblUsername.setText(AppConfig.userName);
				}

				TextView lblUserGenre = (TextView) findViewById(R.id.lblUserGenre);

				lblUserGenre.setText("");

				TextView lblLocation = (TextView) findViewById(R.id.lblLocation);
				if (showNeutral) {
					lblLocation.setText(neutralLocation);
				} else {
					lblLocation.setText("");
				}

				TextView lblBio = (TextView) findViewById(R.id.lblBio);
				lblBio.setText("");
			}

			RelativeLayout vipLayout = (RelativeLayout) findViewById(R.id.relativeLayoutVIPFrame);
			final TextView lblVIP = (TextView) findViewById(R.id.lblVIP);
			final ImageView imgUserVip = (ImageView) findViewById(R.id.imgUserVip);

			final View btnBecomeVIP = findViewById(R.id.btnBecomeVIP);

			// Opens the subscription screen in purchase mode with list type 12 and records the
			// screen view.
			btnBecomeVIP.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Context context = v.getContext();
					Intent intent = new Intent(context,
							SubscriptionActivity.class);
					intent.putExtra("ListType", 12);
					intent.putExtra("IsPurchasing", true);
					startActivityForResult(intent, 0);

					AnalyticsTracker.trackScreen("[PFX]show_vip_options[SFX]",
							context);

				}
			});

			// Offline, guest or neutral views take VIP status from AppConfig.userGroup; otherwise
			// from the displayed profile's group. Every VIP branch sets a transparent frame and
			// hides the label, and only the badge and the purchase button differ.
			if (AppConfig.loginRequired || AppConfig.isGuest || showNeutral) {

				if (AppConfig.userGroup.equalsIgnoreCase("VIP")) {

					vipLayout.setBackgroundResource(R.color.transparent);
					imgUserVip.setVisibility(View.VISIBLE);
					lblVIP.setVisibility(View.GONE);
					btnBecomeVIP.setVisibility(View.INVISIBLE);
				} else {

					vipLayout.setBackgroundResource(R.color.transparent);
					imgUserVip.setVisibility(View.INVISIBLE);
					lblVIP.setVisibility(View.GONE);

					if (showNeutral) {
						btnBecomeVIP.setVisibility(View.VISIBLE);
					} else {
						btnBecomeVIP.setVisibility(View.INVISIBLE);
					}

				}

			} else {
				if (profile.currentProfile.group.equalsIgnoreCase("VIP")) {

					vipLayout.setBackgroundResource(R.color.transparent);
					imgUserVip.setVisibility(View.VISIBLE);
					lblVIP.setVisibility(View.GONE);
					btnBecomeVIP.setVisibility(View.INVISIBLE);
				} else {

					vipLayout.setBackgroundResource(R.color.transparent);
					imgUserVip.setVisibility(View.INVISIBLE);
					lblVIP.setVisibility(View.GONE);

					// The purchase button appears only on the signed-in user's own non-VIP
					// profile, matched by id ignoring case.
					if (profile.currentProfile.id
							.equalsIgnoreCase(AppConfig.userId)) {
						btnBecomeVIP.setVisibility(View.VISIBLE);
					} else {
						btnBecomeVIP.setVisibility(View.INVISIBLE);
					}

				}

				// Logout and edit show only when the displayed username equals the signed-in name
				// ignoring case; both are wired only on this online path.
				View logoutView = findViewById(R.id.btnLogout);

				if (!profile.currentProfile.username
						.equalsIgnoreCase(AppConfig.userName)) {
					logoutView.setVisibility(View.INVISIBLE);
				} else {

					logoutView.setVisibility(View.VISIBLE);
				}
				logoutView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clears the session fields and resets language and localization to the
						// device language before returning to InitAppActivity.
						AppConfig.userName = "";
						AppConfig.userGroup = "";
						AppConfig.userId = "";
						AppConfig.isLoggedIn = false;

						AppConfig.language = Locale.getDefault().getLanguage()
								.toLowerCase();
						AppConfig.localization = Locale.getDefault()
								.getLanguage().toLowerCase();

						AppConfig.loginType = 0;
						AppConfig.authToken = "";

						// Dropping the cache keeps the next user from seeing this profile while
						// the cache is still within cacheDuration.
						AppConfig.cachedProfile = null;
						PreferencesWrapper prefs = new PreferencesWrapper(activity,
								activity.getSharedPreferences(
										"SFTBLT.CFG", 0));
						// Each stored credential key is removed and committed in its own edit.
						prefs.edit().remove("rk_username")
								.commit();
						prefs.edit().remove("rk_password")
								.commit();
						prefs.edit().remove("rk_facebookid")
								.commit();
						prefs.edit().remove("rk_googleemail").commit();
						prefs.edit().remove("rk_usergroup")
								.commit();
						prefs.edit().remove("rk_userid").commit();

						Intent intent = new Intent(activity,
								InitAppActivity.class);
						activity.startActivityForResult(intent, 0);
						finish();
					}
				});

				View editView = findViewById(R.id.btnEditProfile);

				if (!profile.currentProfile.username
						.equalsIgnoreCase(AppConfig.userName)) {
					editView.setVisibility(View.INVISIBLE);
				} else {
					editView.setVisibility(View.VISIBLE);
				}

				editView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Context context = v.getContext();
						Intent intent = new Intent(context,
								ChangePerfilActivity.class);
						startActivityForResult(intent, 0);

					}
				});

				Button btnMyDuets = (Button) findViewById(R.id.btnMyDuets);

				// Counts are appended to the label, so three duets read as the label followed by "
				// (3)".
				btnMyDuets
						.setText(getString(R.string.duetosabiertos) + " ("
								+ profile.currentProfile.duetCount + ")");
				btnMyDuets.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Context context = v.getContext();
						Intent intent = new Intent(context,
								ListItemsActivity.class);
						intent.putExtra("ListType", 17);
						// The duets list is keyed by user id, while following and followers lists
						// below are keyed by username.
						intent.putExtra("UserId", profile.currentProfile.id);
						startActivityForResult(intent, 0);

					}
				});

				Button btnMyFav = (Button) findViewById(R.id.btnMyFavoriteArtists);

				btnMyFav.setText(getString(R.string.following) + " ("
						+ profile.currentProfile.followingCount + ")");

				btnMyFav.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Context context = v.getContext();
						Intent intent = new Intent(context,
								ListItemsActivity.class);
						intent.putExtra("ListType", 11);
						intent.putExtra("Username",
								profile.currentProfile.username);
						startActivityForResult(intent, 0);
						AnalyticsTracker.trackScreen("[PFX]myfavoriteartists[SFX]", context);

					}
				});

				Button btnMyFans = (Button) findViewById(R.id.btnMyFans);

				btnMyFans.setText(getString(R.string.followers) + " ("
						+ profile.currentProfile.followerCount + ")");

				btnMyFans.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Context context = v.getContext();
						Intent intent = new Intent(context,
								ListItemsActivity.class);
						intent.putExtra("ListType", 10);
						intent.putExtra("Username",
								profile.currentProfile.username);
						startActivityForResult(intent, 0);
						
						AnalyticsTracker.trackScreen("[PFX]myfans[SFX]", context);

					}
				});

			}

			Button btnMyrecordings = (Button) findViewById(R.id.btnMyRecordings);

			// Offline, the count is not appended and the layout's own text stays.
			if (!AppConfig.loginRequired) {
				btnMyrecordings.setText(getString(R.string.recordings) + " ("
						+ profile.currentProfile.recordingCount + ")");
			}

			btnMyrecordings.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Context context = v.getContext();
					Intent intent;

					// The user's own profile opens MyRecordingsSelection and another user's opens
					// ListItemsActivity, both as list type 6. Offline or neutral always opens
					// MyRecordingsSelection with the signed-in name and localization.
					if (!AppConfig.loginRequired && !showNeutral) {

						if (profile.currentProfile.username
								.equalsIgnoreCase(AppConfig.userName)) {
							intent = new Intent(context,
									MyRecordingsSelection.class);
						} else {
							intent = new Intent(context,
									ListItemsActivity.class);
						}

						intent.putExtra("ListType", 6);
						intent.putExtra("isLocalRecordings", 0);
						intent.putExtra("Username",
								profile.currentProfile.username);
						intent.putExtra("localization",
								profile.currentProfile.localization);
					} else {
						intent = new Intent(context,
								MyRecordingsSelection.class);
						intent.putExtra("ListType", 6);
						intent.putExtra("isLocalRecordings", 0);
						intent.putExtra("Username", AppConfig.userName);
						intent.putExtra("localization", AppConfig.localization);
					}

					startActivityForResult(intent, 0);

				}
			});

			Button btnMyFavoSongs = (Button) findViewById(R.id.btnMyFavoriteSongs);
			if (!AppConfig.loginRequired) {
				btnMyFavoSongs.setText(getString(R.string.favoritesongs)
						+ " (" + profile.currentProfile.favoriteSongCount + ")");
			}

			btnMyFavoSongs.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Any exception while building or starting the intent is swallowed, and the
					// screen is still tracked afterwards.
					try {
						Context context = v.getContext();
						Intent intent = new Intent(context,
								ListItemsActivity.class);
						intent.putExtra("ListType", 5);
						// Note the extra key here is "Userid", unlike the "UserId" key sent for
						// duets.
						if (!AppConfig.loginRequired && !showNeutral) {
							intent.putExtra("Userid",
									profile.currentProfile.id);
						} else {
							intent.putExtra("Userid", AppConfig.userId);
						}
						startActivityForResult(intent, 0);
					} catch (Exception ex) {

					}
					
					AnalyticsTracker.trackScreen("[PFX]myfavoritesongs[SFX]", v.getContext());
				}
			});

			final AutoCompleteTextView txtSearchKaraoke = (AutoCompleteTextView) findViewById(R.id.txtSearch);
			final View btnShowInfo = findViewById(R.id.btnShowInfo);

			// Search and the info button are hidden when another user's profile is shown by name.
			if (selectedUsername.length() > 0) {
				txtSearchKaraoke.setVisibility(View.GONE);
				btnShowInfo.setVisibility(View.GONE);
			} else {
				txtSearchKaraoke.setHint(getString(R.string.karaokesearch));

				// ArrayList.clone is a shallow copy, so the adapter gets its own list and later
				// changes to searchHistory do not alter these suggestions.
				ArrayList<String> strings = (ArrayList<String>) AppConfig.searchHistory
						.clone();

				// Create the adapter and set it to the AutoCompleteTextView
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_1, strings);
				txtSearchKaraoke.setAdapter(adapter);

				txtSearchKaraoke.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

				txtSearchKaraoke
						.setOnEditorActionListener(new TextView.OnEditorActionListener() {
							public boolean onEditorAction(TextView v,
									int actionId, KeyEvent event) {
								// Only the Done action triggers a search or the blank-search
								// alert; returning false leaves the event unconsumed for default
								// handling.
								if (actionId == EditorInfo.IME_ACTION_DONE) {

									txtSearchKaraoke.dismissDropDown();

									String query = txtSearchKaraoke.getText()
											.toString();
									if (query.length() > 0) {
										DialogHelper.search(activity,
												query);
									} else {
										errorDialog = DialogHelper
												.showAlert(
														v.getContext(),
														R.string.btnsearch,
														R.string.errblanksearch);

									}
								}
								return false;
							}
						});

				btnShowInfo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The info page opens only when online, with the current language as a
						// query parameter.
						if (!AppConfig.loginRequired) {
							Context context = v.getContext();
							Intent intent = new Intent(context,
									internetBrowser.class);
							intent.putExtra("url",
									"http://www.singalong.example/android/info.php?language="
											+ AppConfig.language);
							startActivityForResult(intent, 0);
							AnalyticsTracker.trackScreen("[PFX]info[SFX]", context);
						}
					}
				});

			}

			final ImageView userThumb = (ImageView) findViewById(R.id.imgUserThumb);

			// The avatar is fetched only online; a malformed address throws MalformedURLException,
			// an IOException, caught below before any thread starts.
			if (!AppConfig.loginRequired) {

				try {
					final URL url;

					if (!showNeutral) {
						url = new URL(profile.currentProfile.avatarUrl);
					} else {
						url = new URL(
								"http://www.singalong.example/img2/neutrogrande.jpg");
					}

					// The network read runs off the UI thread; BitmapFactory.decodeStream returns
					// null for undecodable data, which clears the image view.
					new Thread(new Runnable() {
						public void run() {
							try {
								final URL urlf = url;

								HttpURLConnection conn;

								conn = (HttpURLConnection) urlf.openConnection();

								conn.setDoInput(true);
								conn.connect();
								InputStream is = conn.getInputStream();

								final Bitmap bmImg = BitmapFactory
										.decodeStream(is);

								// Views may only be changed on the UI thread, so the decoded
								// bitmap is handed back through runOnUiThread.
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										userThumb.setImageBitmap(bmImg);
									}
								});

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Clearing the flag here makes neutral display apply to a single resume.
			showNeutral = false;

		}

	}

	/**
	 * Re-applies VIP visuals when the signed-in user is VIP and the shown profile is theirs. The
	 * null checks and catch cover focus changes before the layout is set or before currentProfile
	 * is loaded.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		AppLog.info("MyKaraokeActivity", "OnResume");
		try {
			if (AppConfig.userGroup.equalsIgnoreCase("VIP")
					&& profile.currentProfile.id
							.equalsIgnoreCase(AppConfig.userId)) {
				AppLog.info("MyKaraokeActivity",
						"Making sure VIP contents are showing");
				RelativeLayout vipLayout = (RelativeLayout) findViewById(R.id.relativeLayoutVIPFrame);
				final TextView lblVIP = (TextView) findViewById(R.id.lblVIP);

				final View btnBecomeVIP = findViewById(R.id.btnBecomeVIP);
				final ImageView imgUserVip = (ImageView) findViewById(R.id.imgUserVip);

				if (vipLayout != null) {
					vipLayout.setBackgroundResource(R.color.transparent);
				}

				if (lblVIP != null) {
					lblVIP.setVisibility(View.GONE);
				}
				if (imgUserVip != null) {
					imgUserVip.setVisibility(View.VISIBLE);
				}
				if (btnBecomeVIP != null) {
					btnBecomeVIP.setVisibility(View.INVISIBLE);
				}

			}
		} catch (Exception ex) {
			AppLog.error("MyKaraokeActivity", "Objects not created yet", ex);
		}

	}

	/**
	 * An analytics session spans onStart to onStop.
	 */
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

	}

	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * On the user's own profile, back switches the shared tab host to its first tab instead of
	 * closing; other profiles close as usual.
	 */
	public void onBackPressed(){
		if(profile.currentProfile!=null&&profile.currentProfile.id.equalsIgnoreCase(AppConfig.userId)){
			
			RedKaraokeActivity.tabHost.setCurrentTab(0);
			
		}else{
		
			super.onBackPressed();
		}
	}
	
	public void onPause(){
		super.onPause();
		// Dismissing here avoids leaving the alert window attached after the activity pauses.
		if(errorDialog!=null)errorDialog.dismiss();
	}

}
