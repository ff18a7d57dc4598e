/*
 * Startup and sign-in screen for the app. In onCreate a background thread restores a saved session
 * from shared preferences (username with password first, then with Facebook id, then with Google
 * email), loads remote settings and sets initDone. onResume polls that flag for up to 30 seconds,
 * then either opens RedKaraokeActivity for a logged-in user or shows the enter, login or
 * registration screen, each swapped in with setContentView on this one activity. The interactive
 * routes (password form, Facebook Graph lookup, Google+ account, new registration) fill the same
 * static AppConfig user fields and similar preference keys before finishing. Activity results are
 * routed by request code: 9000 for Google+ resolution, TELCOM_PAQUETES for the language list, and
 * anything else to the Facebook session.
 */
package com.telmenia.redkaraoke;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AppEventsConstants;
import com.facebook.AppEventsLogger;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.plus.PlusClient;
import com.telmenia.api.ApiClient;
import com.telmenia.api.ListItem;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.helpers.DialogHelper;
import com.telmenia.redkaraoke.singrecord.util.AppLog;
import com.telmenia.redkaraoke.singrecord.util.NetworkUtils;
import com.telmenia.redkaraoke.singrecord.util.PreferencesWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.Vector;

/**
 * Implements the Google+ connection callbacks itself, so plusClient reports onConnected and
 * onConnectionFailed back to this activity.
 */
public class InitAppActivity extends Activity implements ConnectionCallbacks, OnConnectionFailedListener {
	/**
	 * Shown by onCreate and dismissed from the init thread, the onResume thread, the screen
	 * builders and onPause, so whichever path runs first hides it.
	 */
	ProgressDialog startupDialog;
	Timer timer;
	/**
	 * Alias of this activity used inside anonymous listeners and threads; each screen builder
	 * assigns it again.
	 */
	Activity activity;
	/**
	 * Set in onResume from the CloseAfterLogin extra; true only when that extra equals YES,
	 * ignoring case.
	 */
	boolean closeAfterLogin = false;
	boolean registered = false;
	/**
	 * Display text of the country picked at registration submit; the numeric country code sent to
	 * the server is computed separately from the spinner position.
	 */
	String country = "";
    AlertDialog alertDialog;
    /**
     * True while the login or registration form is shown; onResume then leaves the form in place,
     * and Back returns to the enter screen instead of finishing.
     */
    boolean onFormScreen = false;
    /**
     * Set by the onCreate loading thread once the session restore and remote settings are done;
     * the onResume thread polls it.
     */
    boolean initDone=false;
    /**
     * Created by the onCreate thread and reused by password login and registration, which are
     * reachable only after initDone; the Facebook and Google routes replace it with a new
     * instance.
     */
    ApiClient usuarios;
    /**
     * Read from the gotoLogin extra, set true by showLoginScreen and false by showEnterScreen, and
     * written back as gotoLogin when a language change restarts the activity.
     */
    boolean offlineMode = false;
    
	private int counter = 0;
	private Bitmap bitmap = null;

	// Google Plus
	PlusClient plusClient;
	/**
	 * Last failure reported by plusClient; the Google button starts its resolution, and it is
	 * cleared after a successful resolution or when the resolution intent cannot be sent.
	 */
	ConnectionResult connectionResult;
	/**
	 * Created by the Google button; onConnected dismisses it, and onConnectionFailed checks
	 * whether it is showing to tell a sign-in the user started from any other failure.
	 */
	ProgressDialog loadingDialog;
	
	/**
	 * Set when the intro video is launched; while true, onResume skips the whole init and
	 * screen-selection flow, so returning from the player keeps the current screen.
	 */
	boolean videoRequested=false;
	
	private Vector<ListItem> pendingMessages=null;
	/**
	 * Whether a successful login from the password, Facebook or registration route opens
	 * RedKaraokeActivity before finishing; false makes this activity just close and return to its
	 * caller.
	 */
	boolean gotoHome=true;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		
        // Permitting everything on the main thread lets the network calls made from UI callbacks,
        // such as onConnected, run without StrictMode violations on newer platforms.
        if (Build.VERSION.SDK_INT > 9) {	        	
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
        }
        
        // With no extras getExtras returns null, the call throws and the default is true; extras
        // that lack the key give false, the Bundle default.
        try {
        	Bundle extras=getIntent().getExtras();
        	gotoHome=extras.getBoolean("gotoHome");
        }catch (Exception e) {
			gotoHome=true;
		}

        AppConfig.introFinished = false;

        // Only below API level 9 is the orientation pinned to landscape.
        if (Build.VERSION.SDK_INT<9) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.portada);

        NetworkUtils nc=new NetworkUtils();
        // Connectivity is recorded once at start; the loading thread uses it to choose between an
        // offline restore and a server login, and onResume measures it again.
        if (!nc.isNetworkAvailable(this)) AppConfig.noConnection=true; else AppConfig.noConnection=false;


		// The dialog is not cancelable and gets a custom layout after show; any exception from
		// show is swallowed and the layout is still set.
		if (startupDialog == null) {
			startupDialog = new ProgressDialog(this, R.style.MyTheme);
			startupDialog.setCancelable(false);
			startupDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Large);
			try {
				startupDialog.show();
			} catch (Exception e) {

			}
			startupDialog.setContentView(R.layout.dialog);
		}

        // Start main loading thread
		new Thread(new Runnable() {
			public void run() {
				// Only the first matching branch runs: username with password, else username with
				// Facebook id, else username with Google email; with no stored username the user
				// stays logged out.
				SharedPreferences preferences = new PreferencesWrapper(activity,activity.getSharedPreferences("SFTBLT.CFG", Activity.MODE_PRIVATE));
				String mUsername = preferences.getString("rk_username", "");
				String mPassword = preferences.getString("rk_password", "");
				String mUsergroup = preferences.getString("rk_usergroup", "");
				String mFacebookId = preferences.getString("rk_facebookid", "");
				String mGoogleEmail = preferences.getString("rk_googleemail", "");
				String mUserId = preferences.getString("rk_userid", "");

				// With no network the password branch trusts the stored values and marks an
				// offline login with zero quota, empty status and empty language, without
				// contacting the server.
				if (mUsername.length() > 0 && mPassword.length() > 0) {
                    // Cannot get credentials because of network error, try from local info
                    if (AppConfig.noConnection) {
                        AppConfig.isLoggedIn = true;
                        AppConfig.userId = mUserId;
                        AppConfig.userName = mUsername;
                        AppConfig.userGroup = mUsergroup;
                        AppConfig.language = "";
                        AppConfig.offlineLogin=true;
                        AppConfig.userQuota=0;
                        AppConfig.userStatus="";
                    }else{
                        ApiClient m = new ApiClient();
                        // Both login and loadProfile must succeed; the profile group is written
                        // back to preferences so a later offline start restores the current group.
                        if (m.login(mUsername, mPassword) && m.loadProfile(mUsername)) {
                            AppLog.debug("Login", "Login successful");
                            AppConfig.isLoggedIn = true;

                            AppConfig.userId = m.profile.id;
                            AppConfig.userName = mUsername;
                            AppConfig.userGroup = m.profile.group;
                            AppConfig.userLevel = m.profile.level;
                            preferences.edit().putString("rk_usergroup", AppConfig.userGroup).commit();
                            AppConfig.userQuota = m.profile.quota;
                            AppConfig.userFlags=m.profile.flags;
                            AppConfig.userStatus = m.profile.status;
                            AppConfig.offlineLogin=false;
                            AppConfig.currentUser=m.profile;
                        } else {
                            AppLog.debug("Login", "Login unsuccessful");
                        }
                    }
				} else if (mUsername.length() > 0 && mFacebookId.length() > 0) {
                    if (!AppConfig.noConnection) {
                        ApiClient m = new ApiClient();
                        m.findByFacebookId(mFacebookId);
                        if (m.profile != null) {
                            if (m.profile.username.equals(mUsername)) {
                                AppConfig.isLoggedIn = true;
                                AppConfig.userId = m.profile.id;
                                AppConfig.userName = mUsername;
                                AppConfig.userGroup = m.profile.group;
                                AppConfig.userLevel = m.profile.level;
                                AppConfig.offlineLogin=false;
                                AppConfig.userQuota = m.profile.quota;
                                AppConfig.userStatus = m.profile.status;
                                AppConfig.currentUser=m.profile;
                            }
                        }
                    }
				} else if (mUsername.length() > 0 && mGoogleEmail.length() > 0) {
                    if (!AppConfig.noConnection) {
                        ApiClient m = new ApiClient();
                        m.findByGoogleEmail(mGoogleEmail);
                        if (m.profile != null) {
                            if (m.profile.username.equals(mUsername)) {
                                AppConfig.isLoggedIn = true;
                                AppConfig.userId = m.profile.id;
                                AppConfig.userName = mUsername;
                                AppConfig.userGroup = m.profile.group;
                                AppConfig.userLevel = m.profile.level;
                                AppConfig.offlineLogin=false;
                                AppConfig.userQuota = m.profile.quota;
                                AppConfig.userStatus = m.profile.status;
                                AppConfig.currentUser=m.profile;
                            }
                        }
                    }
                }

                // This ApiClient is kept for the login and registration forms; remote settings are
                // fetched only while AppConfig.remoteSettings is still null.
                usuarios = new ApiClient();
                if (AppConfig.remoteSettings==null) usuarios.loadRemoteSettings();

				// Set before the dialog is dismissed; the onResume thread waits for this flag.
				initDone=true;

                // Close the startup dialog (if it is really still running)
				if (startupDialog != null) {
						startupDialog.dismiss();
				}
			}
		}).start();

        // Google Play (aka Google+)
		plusClient = new PlusClient.Builder(this, this, this).setActions("http://schemas.google.com/AddActivity","http://schemas.google.com/BuyActivity").build();
		
		AppConfig.restartRequested=false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skipped once the video button has been pressed, so coming back from the player does not
		// rebuild the screen.
		if (!videoRequested) {
            DialogHelper.setup(this, false);
            // Wait in another thread until init is finished
            new Thread(new Runnable() {
                public void run() {
                    // Polls every 100 ms for up to 30 seconds, about 300 checks, on a worker
                    // thread so the UI stays responsive.
                    long mStartTime = System.currentTimeMillis();
                    while(initDone==false && (System.currentTimeMillis() - mStartTime)<30*1000) {
                        try{ Thread.sleep(100); }catch (InterruptedException ie) {}
                    }

                    // It seems initialization never finished in 30 seconds, show error
                    if (!initDone) {
                        // Still not done after 30 seconds: a fatal internet-access alert is shown
                        // instead of any screen.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                alertDialog = DialogHelper.showFatalAlert(activity, R.string.internetaccess, R.string.nointernet2);
                            }
                        });
                        // Else show whatever is relevant for the status of the app
                    } else {

                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // If there's no connection available, shoot warning
                                NetworkUtils nc = new NetworkUtils();
                                // Connectivity is measured again; no network and no login gives a
                                // fatal alert, but the screen selection below still runs.
                                if (!nc.isNetworkAvailable(activity)) {
                                    AppConfig.noConnection = true;
                                } else {
                                    AppConfig.noConnection = false;
                                }
                                if (AppConfig.noConnection && !AppConfig.isLoggedIn) {
                                    alertDialog = DialogHelper.showFatalAlert(activity, R.string.internetaccess, R.string.nointernet2);
                                }

                                // A missing bundle or key throws here and leaves closeAfterLogin
                                // false.
                                try {
                                    Bundle extras = getIntent().getExtras();
                                    closeAfterLogin = extras.getString("CloseAfterLogin").equalsIgnoreCase("YES");
                                } catch (Exception e) {
                                    closeAfterLogin = false;
                                }

                                SharedPreferences preferences = new PreferencesWrapper(activity,activity.getSharedPreferences("SFTBLT.CFG", Activity.MODE_PRIVATE));
                                // numRegistrations counts accounts created on this device; at five
                                // or more every registration entry point is skipped.
                                int iRegister = preferences.getInt("numRegistrations", 0);

                                // If not logged in, show registration/login activity
                                if (!AppConfig.isLoggedIn) {
                                    boolean goToRegister = false;
                                    try {
                                        Bundle extras = getIntent().getExtras();
                                        goToRegister = extras.getBoolean("GoToRegister");
                                    } catch (Exception e) {
                                    }

                                    // Get whether the login screen was requested
                                    offlineMode=false;
                                    // gotoLogin true reopens the login form after a restart; a
                                    // missing bundle leaves it false.
                                    try {
                                        offlineMode = getIntent().getExtras().getBoolean("gotoLogin");
                                    }catch (Exception ex) {
                                        offlineMode=false;
                                    }


                                    // Keep the form the user is already filling in
                                    if (onFormScreen)
                                        return;
                                    // Priority: a GoToRegister request while fewer than five
                                    // registrations exist, then a requested login form, else the
                                    // enter screen.
                                    if (goToRegister && iRegister < 5)
                                        showRegisterScreen(false, "", "", "");
                                    else if (offlineMode) {
                                        offlineMode=false;
                                        showLoginScreen();
                                    }
                                    else
                                        showEnterScreen();
                                } else {
                                    // User is already logged in, so exit this activity and show the main one
                                    Intent intent2 = new Intent(activity, RedKaraokeActivity.class);
                                    // A restored session skips all sign-in screens; here the main
                                    // activity starts whatever gotoHome says.
                                    activity.startActivityForResult(intent2, 0);
                                    finish();
                                }
                            }
                        });
                    }

                    // Check whether startup dialog still shows and dismiss it
                    if (startupDialog != null) {
                        // The init thread sets initDone before it dismisses the dialog, so this
                        // covers a poll that sees the flag in between.
                        startupDialog.dismiss();
                    }

                }
            }).start();
        }
	}

	@Override
	public void onDestroy() {

		// Free up the memory used by the bitmap if we have done so
		if (bitmap != null) {
			// Recycles only when a bitmap has been assigned.
			bitmap.recycle();
		}

		// Be sure to call the super class.
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// On every focus change a VIP group (ignoring case) gets the pink frame and VIP label and
		// hides the become-VIP button; each view is null-checked because the current layout may
		// lack it, and any other exception is logged.
		AppLog.debug("MyKaraokeActivity", "OnResume");
		try {
			if (AppConfig.userGroup.equalsIgnoreCase("VIP")) {
				AppLog.debug("MyKaraokeActivity", "Making sure VIP contents are showing");
				RelativeLayout vipLayout = (RelativeLayout) findViewById(R.id.relativeLayoutVIPFrame);
				TextView vipTextView = (TextView) findViewById(R.id.lblVIP);
				View becomeVIPView = (View) findViewById(R.id.btnBecomeVIP);

				// All controls appear for VIP users
				if (vipLayout != null)
					vipLayout.setBackgroundResource(R.color.pinkvip);
				if (vipTextView != null)
					vipTextView.setVisibility(TextView.VISIBLE);
				if (becomeVIPView != null)
					becomeVIPView.setVisibility(TextView.INVISIBLE);
			}
		} catch (Exception e) {
			AppLog.error("MyKaraokeActivity", "Objects not created yet", e);
		}
	}

	/**
	 * Builds the enter screen: register, login, Facebook, Google+, intro video,
	 * continue-without-login and language buttons, then applies the language setting, starts C2DM
	 * registration and shows any stored push message.
	 */
	final void showEnterScreen() {
        if (startupDialog != null) {
            startupDialog.dismiss();
        }

		setContentView(R.layout.enterapp);
		activity = this;

        // Leaving the forms, so Back from here finishes the activity.
        onFormScreen=false;

		View btnRegister = (View) findViewById(R.id.btnregister);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences preferences = new PreferencesWrapper(activity,activity.getSharedPreferences("SFTBLT.CFG", Activity.MODE_PRIVATE));
				int iRegister=preferences.getInt("numRegistrations", 0);				
				// Only a limited number of registrations is allowed per device
				if (iRegister<5) showRegisterScreen(false, "", "", "");
			}
		});

		View btnLogin = (View) findViewById(R.id.btnlogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showLoginScreen();
			}
		});

		View btnFacebook = (View) findViewById(R.id.btnfacebook);
		btnFacebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
                // begin Facebook Integration
				Session.openActiveSession(activity, true, Arrays.asList("email"),
						new Session.StatusCallback() {
							@Override
							public void call(Session session,SessionState state, Exception exception) {
								// openActiveSession asks for the email permission and calls back
								// on each state change; the Graph me request is made only once the
								// session is open.
								if (session.isOpened()) {
									Request.newMeRequest(session,new Request.GraphUserCallback() {
										public void onCompleted(GraphUser user,Response response) {
											if (user != null) {
												String mEmail = "";
												String mFacebookId = "";
												String mGender = "";

												// getString throws for a missing field, so reading
												// stops at the first absent one: with no birthday
												// the gender stays empty; email uses optString and
												// never stops reading.
												try {
													JSONObject object = user.getInnerJSONObject();
													mEmail = object.optString("email", "");
													mFacebookId = object.getString("id");
													object.getString("birthday");
													mGender = object.getString("gender");
												} catch (JSONException e1) {
													e1.printStackTrace();
												}
												// A new ApiClient replaces the shared one, and the
												// account is looked up by Facebook id.
												usuarios = new ApiClient();
												usuarios.findByFacebookId(mFacebookId);

												String mUserName = "";
												try {
													mUserName = usuarios.profile.username;
												} catch (Exception e) {
												}

												// Known account: the profile is reloaded by username
												// and stored with an empty password plus the
												// Facebook id, so the next start restores it through
												// the Facebook branch rather than the password
												// branch.
												if (mUserName != "") {
													AppConfig.isLoggedIn = true;
													usuarios.loadProfile(mUserName);
													AppConfig.userId = usuarios.profile.id;
													AppConfig.userName = mUserName;
													AppConfig.userGroup = usuarios.profile.group;
													AppConfig.userLevel = usuarios.profile.level;
													AppConfig.userQuota = usuarios.profile.quota;
													AppConfig.userStatus = usuarios.profile.status;
													AppConfig.userFlags=usuarios.profile.flags;
													SharedPreferences preferences = new PreferencesWrapper(activity, activity.getSharedPreferences("SFTBLT.CFG", Activity.MODE_PRIVATE));
													preferences.edit().putString("rk_username", mUserName).commit();
													preferences.edit().putString("rk_password", "").commit();
													preferences.edit().putString("rk_facebookid", mFacebookId).commit();
													preferences.edit().putString("rk_usergroup", AppConfig.userGroup).commit();
													preferences.edit().putString("rk_userid", AppConfig.userId).commit();
													AppConfig.currentUser=usuarios.profile;
													if (gotoHome) {
														Intent intent2 = new Intent(activity,RedKaraokeActivity.class);
														activity.startActivityForResult(intent2, 0);
													}
													finish();

													

												} else {
													// Unknown Facebook account: registration is offered
													// with its email, id and gender while fewer than
													// five registrations exist.
													SharedPreferences preferences = new PreferencesWrapper(activity, activity.getSharedPreferences("SFTBLT.CFG", Activity.MODE_PRIVATE));
													int iRegister = preferences.getInt("numRegistrations", 0);
													if (iRegister < 5)
														showRegisterScreen(true, mEmail,mFacebookId, mGender);
												}

											}
										}
									}).executeAsync();
								}
							}
						});
				// end Facebook Integration
			}
		});

		View btnGooglePlus = findViewById(R.id.btngoogle);
		btnGooglePlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// The sign-in progress shows before connecting; onConnected dismisses it, and
				// onConnectionFailed uses it to know the user asked to sign in.
				loadingDialog = new ProgressDialog(activity);
				loadingDialog.setMessage("Signing in...");
				loadingDialog.show();

				// connect works asynchronously, so isConnected is normally still false here; a
				// stored failure is resolved at once under request code 9000, which
				// onActivityResult turns into a reconnect.
				plusClient.connect();
				if (!plusClient.isConnected()) {
					if (connectionResult == null) {
						// Show a progress dialog
						loadingDialog.show();
					} else {
						try {
							connectionResult.startResolutionForResult(activity,9000);
						} catch (IntentSender.SendIntentException e) {
							// If the resolution intent cannot be sent, the stored failure is
							// dropped and a fresh connect is tried.
							connectionResult = null;
							plusClient.connect();
						}
					}
				}
			}
		});

		// Video
		View btnVideo = (View) findViewById(R.id.btnVideo);
		btnVideo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Marks the video launch so onResume does not rebuild this screen on return.
				videoRequested=true;
				Intent myIntent = new Intent(activity, VideoPlayer.class);
				myIntent.putExtra("SongTitle", "");
				myIntent.putExtra("Artist","");
				// The URL uses AppConfig.language, which is set further down in this method before
				// any click can happen.
				String videoUrl = String.format("http://img.songstage.example/es/videos/mobile/rk_%1$s.mp4",AppConfig.language);
				myIntent.putExtra("RecordingFile", videoUrl);
				startActivity(myIntent);
			}
		});


        View btnNoLogin	= (View) findViewById(R.id.btnenternologin);
        btnNoLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continues without an account; the main activity starts regardless of gotoHome.
                Intent intent = new Intent(activity, RedKaraokeActivity.class);
                activity.startActivityForResult(intent, 0);
                finish();
            }
        });

        offlineMode=false;

		SharedPreferences preferences = new PreferencesWrapper(activity,activity.getSharedPreferences("SFTBLT.CFG", Activity.MODE_PRIVATE));
        // Device languages es, ja, pt, fr, de, in, zh and vi are the default when no choice is
        // saved; any other, e.g. it, defaults to en. A saved myLanguage always wins.
        String myLang=Locale.getDefault().getLanguage();
        if (myLang.equals("es") || myLang.equals("ja") || myLang.equals("pt") || myLang.equals("fr") || myLang.equals("de") || myLang.equals("in") || myLang.equals("zh") || myLang.equals("vi")) {
            myLang = preferences.getString("myLanguage", myLang);
        }
        else {
            myLang = preferences.getString("myLanguage", "en");
        }
        AppConfig.language = myLang;

        // Only the nine handled codes set a label; the view is cast to Button, so the layout has
        // to declare it as one.
        TextView btnLanguage	= (TextView) findViewById(R.id.btnlanguage);
        if (myLang.equals("en")) ((Button)btnLanguage).setText(getString(R.string.ingles));
        if (myLang.equals("es")) ((Button)btnLanguage).setText(getString(R.string.espanol));
        if (myLang.equals("ja")) ((Button)btnLanguage).setText(getString(R.string.japones));
        if (myLang.equals("pt")) ((Button)btnLanguage).setText(getString(R.string.portugues));
        if (myLang.equals("fr")) ((Button)btnLanguage).setText(getString(R.string.frances));
        if (myLang.equals("de")) ((Button)btnLanguage).setText(getString(R.string.aleman));
        if (myLang.equals("in")) ((Button)btnLanguage).setText(getString(R.string.indonesio));
        if (myLang.equals("zh")) ((Button)btnLanguage).setText(getString(R.string.chino));
        if (myLang.equals("vi")) ((Button)btnLanguage).setText(getString(R.string.vietnamita));

        btnLanguage.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
          	Intent intentLang = new Intent(activity, ListLanguages.class);				
              // The result comes back to onActivityResult under TELCOM_PAQUETES, which saves the
              // choice and restarts the activity.
              activity.startActivityForResult(intentLang,TELCOM_PAQUETES);
          }
        });        
        
        
        // Start the Cloud To Device Messages service
        SharedPreferences preferences2 = new PreferencesWrapper(this,getSharedPreferences("SFTBLT.CFG", Activity.MODE_PRIVATE));

        // Registration runs when no id is stored or the stored version is below 2.21; the version
        // is saved before the request, and login and registration reset both values so the next
        // enter screen registers again.
        String mC2DMid = preferences2.getString("c2dm_registrationId", "");
        float mC2DMv = preferences2.getFloat("c2dm_registrationVersion", 0.0F);

        if (mC2DMid.equals("") || 2.21F>mC2DMv) {
            SharedPreferences.Editor editor = preferences2.edit();
            editor.putFloat("c2dm_registrationVersion", 2.21F);
            editor.commit();

            Log.w("C2DM", "start registration process");
            // The request goes to the com.google.android.gsf package, with a PendingIntent under
            // app that identifies this application to the service.
            Intent intent3 = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gsf");
            intent3.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(),0));
            intent3.putExtra("sender", "YOUR_C2DM_SENDER_ID");
            startService(intent3);
        }

        // Show pending message received previously, if still valid
        String mC2DMmessage = preferences2.getString("c2dm_message","");
        // A stored message shows only if younger than one week: 1000*60*60*24*7 = 604,800,000 ms,
        // within int range. Showing it clears both keys; an older message stays stored.
        long mC2DMtime=preferences2.getLong("c2dm_messageTime", 0);

        if(!mC2DMmessage.equals("")) {
            if ((System.currentTimeMillis()-mC2DMtime)<(1000*60*60*24*7)) {
                alertDialog = DialogHelper.showAlert(this,"Song Stage",mC2DMmessage);
                SharedPreferences.Editor editor2 = preferences2.edit();
                editor2.putString("c2dm_message", "");
                editor2.putLong("c2dm_messageTime", 0);
                editor2.commit();
            }
        }

	}
    
	/**
	 * Replaces the content with the login form; the continue button checks the network and logs in
	 * on a worker thread, and the forgot-password text opens the in-app browser.
	 */
	private void showLoginScreen() {
		if (timer != null)
			timer.cancel();

        if (startupDialog != null) {
            startupDialog.dismiss();
        }

		setContentView(R.layout.login);
		// Kept in static fields that the worker thread reads to get the typed values.
		usernameView = ((TextView) findViewById(R.id.txtUsername));
		passwordView = ((TextView) findViewById(R.id.txtPassword));
		activity = this;

        onFormScreen=true;

		Button btnContinue = (Button) this.findViewById(R.id.btnContinue);
		btnContinue.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {

                NetworkUtils nc=new NetworkUtils();
                // No network gives a fatal alert; otherwise a non-cancelable progress dialog shows
                // while the worker logs in.
                if (!nc.isNetworkAvailable(activity)) {
                    alertDialog = DialogHelper.showFatalAlert(activity, R.string.internetaccess, R.string.nointernet2);
                } else {

                    final ProgressDialog pd = ProgressDialog.show(activity, "", v.getContext().getString(R.string.loading), true, false);
                    new Thread(new Runnable() {
                        public void run() {
                            String mUsername = usernameView.getText().toString()
                                    .trim();
                            String mPassword = passwordView.getText().toString()
                                    .trim();

                            // A username or password that is empty after trimming shows an alert
                            // on the UI thread and ends the attempt without a server call.
                            if (mUsername.length() == 0 || mPassword.length() == 0) {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        alertDialog = DialogHelper.showAlert(v.getContext(),R.string.user, R.string.usernamepasswordempty);
                                    }
                                });
                                if (pd != null) {
                                    pd.dismiss();
                                }
                                return;
                            }

                            // Uses the ApiClient from the init thread; success stores the
                            // credentials and clears the C2DM id and version so the next enter
                            // screen registers again for this user.
                            if (loginWithCredentials(mUsername, mPassword) == true) {
                                SharedPreferences preferences = new PreferencesWrapper(activity,activity.getSharedPreferences("SFTBLT.CFG", Activity.MODE_PRIVATE));
                                preferences.edit().putString("rk_username",mUsername).commit();
                                preferences.edit().putString("rk_password",mPassword).commit();
                                preferences.edit().putString("rk_usergroup",AppConfig.userGroup).commit();
                                preferences.edit().putString("rk_userid",AppConfig.userId).commit();
                                preferences.edit().putFloat("c2dm_registrationVersion",0).commit();
                                preferences.edit().putString("c2dm_registrationId", "").commit();


                                // Screen changes are posted to the UI thread because this code
                                // runs on the worker.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Go back to main activity
                                        if (gotoHome) {
                                            Intent intent = new Intent(activity,RedKaraokeActivity.class);
                                            activity.startActivityForResult(intent, 0);
                                        }
                                        finish();
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        alertDialog = DialogHelper.showAlert(v.getContext(),R.string.user, R.string.loginincorrect);
                                    }
                                });
                            }
                            // Dismissed after both a failed and a successful attempt.
                            if (pd != null) {
                                pd.dismiss();
                            }
                        }
                    }).start();
                }
			}
		});

		final TextView txtForgotPassword = (TextView) findViewById(R.id.btnForgotPassword);
		txtForgotPassword.setMovementMethod(LinkMovementMethod.getInstance());
		Spannable forgotPasswordSpannable = (Spannable) txtForgotPassword.getText();
		// The whole text becomes one link, drawn grey and without underline, that opens the
		// lost-password page for the current language.
		forgotPasswordSpannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),com.telmenia.redkaraoke.singrecord.internetBrowser.class);
				intent.putExtra("url","http://www.songstage.example/android/lostpw.php?language="+AppConfig.language);
				activity.startActivityForResult(intent, 0);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
				ds.setColor(0xFF666666);
			}
		}, 0, forgotPasswordSpannable.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Read by onActivityResult as the gotoLogin value when it restarts the activity.
        offlineMode=true;
	}

    /**
     * Static, so shared by every instance and replaced each time showLoginScreen runs.
     */
    static TextView usernameView;

	static TextView passwordView;

	/**
	 * Returns true only when both login and loadProfile succeed on the shared usuarios, after
	 * copying the profile into AppConfig; nothing is saved to preferences here, the caller does
	 * that.
	 */
	private boolean loginWithCredentials(String mUsername, String mPassword) {
        if (usuarios.login(mUsername, mPassword)) {
            if (usuarios.loadProfile(mUsername)) {
                AppConfig.isLoggedIn = true;
                AppConfig.userName = mUsername;
                AppConfig.userGroup = usuarios.profile.group;
                AppConfig.userId = usuarios.profile.id;
                AppConfig.userLevel = usuarios.profile.level;
                AppConfig.userQuota=usuarios.profile.quota;
                AppConfig.userStatus=usuarios.profile.status;
                AppConfig.userFlags=usuarios.profile.flags;
                AppConfig.currentUser=usuarios.profile;
                return true;
            }
        }
		return false;
	}

	/**
	 * Overload for the non-Google+ routes: googlePlusLogin is passed as false.
	 */
	private void showRegisterScreen(boolean facebook, String mEmail, String mFacebookId, String mGender) {
		showRegisterScreen(facebook, mEmail, mFacebookId, mGender, false);
	}

	/**
	 * Builds the registration form. The plain layout is used only when neither facebook nor
	 * googlePlusLogin is set; both social routes use the alternate layout with the same heading
	 * and take the email passed in instead of the email field.
	 */
	final void showRegisterScreen(boolean facebook, String mEmail, final String mFacebookId, final String mGender, final boolean googlePlusLogin) {
        if (timer != null) timer.cancel();

		activity = this;
		if (facebook==false) {
			if (googlePlusLogin==false ){
				setContentView(R.layout.register);	
			}else {
				setContentView(R.layout.registerfacebook);
				TextView facebookRegisters =  ((TextView)findViewById(R.id.loaigntext));
				facebookRegisters.setText(getString(R.string.reggoogleplus1));				
			}
		} else {
			setContentView(R.layout.registerfacebook);
			TextView facebookRegisters =  ((TextView)findViewById(R.id.loaigntext));
			facebookRegisters.setText(getString(R.string.reggoogleplus1));
		}

        onFormScreen=true;
		final TextView txtTerms = (TextView) findViewById(R.id.btnTerms);
		txtTerms.setMovementMethod(LinkMovementMethod.getInstance());
		Spannable forgotPasswordSpannable = (Spannable) txtTerms.getText();
		
		String tnc = getString(R.string.registerterms2);
		// The span runs from the index of [ up to one before the index of ] in registerterms2,
		// applied to the btnTerms text; e.g. [ at 10 and ] at 20 give start 10 and exclusive end
		// 19, covering characters 10 to 18.
		int f1 = tnc.indexOf("[");
		int f2 = tnc.indexOf("]");
		
		forgotPasswordSpannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),com.telmenia.redkaraoke.singrecord.internetBrowser.class);
				intent.putExtra("url",activity.getString(R.string.regtermsurl));
				activity.startActivityForResult(intent, 0);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);

				ds.setColor(0xFF666666);
			}
		}, f1, (f2 - 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Spinner order matters: the submitted country code is the selected position plus one,
		// e.g. the first entry sends 1.
		Spinner countries = (Spinner) findViewById(R.id.countryInput);
		String[] countriesString = getResources().getStringArray(R.array.countries_array);
		ArrayAdapter<String> countryArrayAdapter = new ArrayAdapter<String>(
				activity, R.layout.spinner_item, countriesString);
		countries.setAdapter(countryArrayAdapter);

		// With no email given, the field is prefilled with the first Google account on the device,
		// or left empty; any exception is ignored and the field left as it is.
		if (mEmail.equalsIgnoreCase("")==true) {		
			TextView txtEmail = (TextView) findViewById(R.id.emailInput);
            try {
			    AccountManager acm = AccountManager.get(activity);
			    Account[] accounts = acm.getAccountsByType("com.google");
			    Account emailAccount = null;
			    if (accounts.length>0)
			    	emailAccount = accounts[0];
	            
	            txtEmail.setText(emailAccount==null ? "" : emailAccount.name);
            }catch (Exception e) {}
		}

		// Captured as finals for use inside the click listener.
		final boolean facebookLogin=facebook;
		final String email=mEmail;
		View btnSubmitRegistration = findViewById(R.id.btnRegistration);
		btnSubmitRegistration.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				final String mUsername = ((TextView) findViewById( R.id.usernameInput)).getText().toString().trim();

				String mEmail = "";
				// Social sign-ups use the email passed in, not the form field.
				if (facebookLogin == false && googlePlusLogin==false) {
					 mEmail = ((TextView)findViewById(R.id.emailInput)).getText().toString().trim();
				} else {
					 mEmail = email;
				}

				final String mPassword = ((TextView) findViewById( R.id.passwInput)).getText().toString().trim();

				Spinner sCountry = (Spinner)findViewById(R.id.countryInput);
				final String mCountry = String.valueOf(sCountry.getSelectedItemPosition()+1);
				country = String.valueOf(sCountry.getSelectedItem()); 
				
				// Validation shows its own alert and blocks the submission on any error.
				if (validateRegistration(v, mUsername, mEmail, mPassword)) {
					final ProgressDialog pd = ProgressDialog.show(activity, "", v.getContext().getString(R.string.registerwaiting), true,false);
					final String mGender2=mGender;
					final String email2 = mEmail;
					final String mFacebookId2 = mFacebookId;
					
					new Thread(new Runnable() {
						public void run() {
							Log.v("reg1", String.valueOf(System.currentTimeMillis()));
							// checkAvailability result: 0 proceeds, 1 reports a taken username, 2
							// a taken email; any other value only closes the progress dialog.
							final int result = usuarios.checkAvailability(mUsername, email2);
							Log.v("reg2", String.valueOf(System.currentTimeMillis()));
							if (result == 0) {
								// Everything OK
								String mGender3;
								// Gender values from Facebook are mapped: male to hombre, female
								// to mujer, anything else, including the empty default, to empty.
								if (mGender2.equalsIgnoreCase("male")) mGender3 = "hombre";
									else if (mGender2.equalsIgnoreCase("female")) mGender3 = "mujer";
									else mGender3 = "";
								
								SharedPreferences preferences = new PreferencesWrapper(activity,activity.getSharedPreferences("SFTBLT.CFG", Activity.MODE_PRIVATE));
								int iRegister=preferences.getInt("numRegistrations", 0);			
								// The per-device limit of five is checked again after the
								// availability call and silently stops the attempt.
								if (iRegister>=5) {
									if (pd != null)
										pd.dismiss();
									return;
								}									
								
								// Same language choice as the enter screen: one of the eight
								// handled device languages, else en, unless a saved myLanguage
								// exists.
								String myLanguage=Locale.getDefault().getLanguage();
                                if (myLanguage.equals("es") || myLanguage.equals("ja") || myLanguage.equals("pt") || myLanguage.equals("fr") || myLanguage.equals("de") || myLanguage.equals("in") || myLanguage.equals("zh") || myLanguage.equals("vi")) {
    								myLanguage = preferences.getString("myLanguage",myLanguage);	                                	
                                }
                                else {
                                	myLanguage = preferences.getString("myLanguage",	"en");
                                }

								
								// The returned value is used as the new user id; success logs in
								// with group 2 and the default quota without loading a profile.
								String result2 = usuarios.register(v, mUsername, email2, mPassword, "", "", "",mCountry, mGender3, mFacebookId2, myLanguage,activity);
								Log.v("reg3", String.valueOf(System.currentTimeMillis()));
								if (result2 != "") {
									// No errors, logged in at this point
									AppConfig.isLoggedIn = true;
									AppConfig.userName = mUsername;
									AppConfig.userGroup = "2";
									AppConfig.userId = result2;
									AppConfig.userQuota=AppConfig.defaultUserQuota;
									AppConfig.userStatus="";
									SharedPreferences preferences2 = new PreferencesWrapper(activity,activity.getSharedPreferences("SFTBLT.CFG", Activity.MODE_PRIVATE));
									preferences2.edit().putString("rk_username", mUsername).commit();
									preferences2.edit().putString("rk_password", mPassword).commit();
									preferences2.edit().putString("rk_userid", AppConfig.userId).commit();
									
									// The count is re-read and incremented only after a successful
									// registration, e.g. 4 becomes 5, which closes every
									// registration route.
									iRegister=preferences2.getInt("numRegistrations", 0);			
									preferences2.edit().putInt("numRegistrations", iRegister+1).commit();

									// C2DM id and version are reset so the next enter screen
									// registers again.
									preferences2.edit().putFloat("c2dm_registrationVersion",0).commit();
							        preferences2.edit().putString("c2dm_registrationId", "").commit();
							        registered=true;
                                    // Records the sign-up in analytics and as a Facebook app
                                    // event; a failure of the Facebook call is ignored.
                                    AnalyticsTracker.trackScreen("[PFX]sign_up[SFX]", activity);
                                    try {
                                        AppEventsLogger.newLogger(activity).logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
                                    } catch (Exception ex) {}
                                
                                    
									if (pd != null)
										pd.dismiss();
									
									// Same ending as login: the main activity only when gotoHome
									// is set, then finish.
									if (gotoHome) {
										Intent intent = new Intent(activity,RedKaraokeActivity.class);
										activity.startActivityForResult(intent, 0);
									} 
									finish();
								}else{
									if (pd != null)
										pd.dismiss();
								}
							} else {
								if (pd != null)
									pd.dismiss();

								activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (result == 1)
											alertDialog = DialogHelper.showAlert(v.getContext(),	v.getContext().getString(R.string.checkerrors),v.getContext().getString(R.string.userexists));
										else if (result == 2)
											alertDialog = DialogHelper.showAlert(v.getContext(),		v.getContext().getString(R.string.checkerrors),v.getContext().getString(R.string.emailexists));
									}
								});
							}
						}
					}).start();
				}
			}
		});

		View lblLogin = (View) findViewById(R.id.btnLogin);
		// Not every register layout has this view, hence the null check.
		if (lblLogin != null) {
			lblLogin.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					showLoginScreen();
				}
			});
		}
	}

	/**
	 * Collects every failed rule into one message shown in a single alert and returns false;
	 * returns true without an alert when all pass.
	 */
	final boolean validateRegistration(View v, String username, String email,
			String password) {
		boolean imok = true;
		int errors = 0;
		String errorString = "";

		// A. Usuario
		if (username.length() < 3 || username.length() > 25) {
			// Length must be 3 to 25 characters, e.g. ab fails.
			errorString = errorString + getString(R.string.regko1);
			errors = 1;
		}
		// B. Login invalido
		boolean invalidUsername=true;
		
		// Only ASCII letters, digits, hyphen and underscore are accepted; the flag turns false on
		// any other character, e.g. the space in jo hn. An empty name passes this loop but fails
		// the length rule.
		String authorized = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";	
		for (int i=0;i<username.length();i++) {

			if (authorized.indexOf(username.charAt(i))==-1) {
				invalidUsername=false;
			}
		}
		if (invalidUsername==false) {
			errorString = errorString + getString(R.string.regko2);
			errors = 1;
		}
		
		// Codes: 0 valid, 1 malformed, 2 contains a space; a space is checked first and wins over
		// any other problem.
		int invalidEmail = 0;
		if (email.indexOf(" ") != -1)
			invalidEmail = 2;
		else if (email.indexOf("@") == -1)
			invalidEmail = 1;
		else {
			int pos = email.indexOf("@");

			String left = email.substring(0, pos);
			String rght = email.substring(pos + 1);

			if (left.length() == 0)
				invalidEmail = 1;
			else if (left.equals("."))
				invalidEmail = 1;
			else if (rght.length() == 0)
				invalidEmail = 1;
			else if (rght.indexOf(".") == -1)
				invalidEmail = 1;
			else if (rght.charAt(0) == '.' || rght.charAt(rght.length() - 1) == '.')
				invalidEmail = 1;

			// Character checks run only when the structure is already valid, so at most one format
			// message is added.
			if (invalidEmail == 0 && hasInvalidEmailChars(left))
				invalidEmail = 1;
			if (invalidEmail == 0 && hasInvalidEmailChars(rght))
				invalidEmail = 1;			
		}

		if (invalidEmail != 0) {
			if (invalidEmail==1) {
				errorString = errorString + getString(R.string.regko3);
				errors = 1;
			}
			if (invalidEmail==2) {
				errorString = errorString + getString(R.string.regko4);
				errors = 1;
			}
		}
		
		// The 60-character limit is checked independently and can add a second email message.
		if (email.length() > 60) {
			errorString = errorString + getString(R.string.regko5);
			errors = 1;
		}

		// E. password
		if (password.equals("")) {
			// The password only has to be non-empty.
			errorString = errorString + getString(R.string.regko6);
			errors = 1;
		}
		


		if (errors != 0) {
			alertDialog = DialogHelper.showAlert(v.getContext(), getString(R.string.regko7),errorString);
			imok = false;
		}
		return imok;
	}

	/**
	 * Returns true at the first character outside letters, digits, -, _ and ., or at a dot
	 * followed by another dot; the i != length-1 test keeps charAt(i+1) in range. E.g. a..b gives
	 * true, a.b false.
	 */
	private static boolean hasInvalidEmailChars(String p) {
		boolean badChar=false;
		String authorized = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.";	
		for (int i=0;i<p.length();i++) {
			if (authorized.indexOf(p.charAt(i))==-1) {
				badChar=true;
				break;
			}
			if (p.charAt(i) == '.' && i != p.length() - 1 && p.charAt(i + 1) == '.') {
				badChar = true;
				break;
			}
		}
		return badChar;
	}

	// Request code of the language selection screen
	final static int TELCOM_PAQUETES = 25678;	


	@Override
	protected void onStart() {
		super.onStart();
		// Starts the analytics session that onStop ends.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the dialogs owned by this window before it goes to the background; the startup
		// dialog can still be up if init has not finished.
		if(timer != null) {
			timer.cancel();
		}
		if (alertDialog!=null) alertDialog.dismiss();
        
        // Close the startup dialog (if it is really still running)
		if (startupDialog != null) {
				startupDialog.dismiss();
		}

	}

	@Override
	public void onStop() {
	    super.onStop();	    
		// Disconnects Google+ on every stop; the Google button connects again when pressed.
		plusClient.disconnect();
		FlurryAgent.onEndSession(this);
	}
	

	
	

	// Back returns from a form screen to the enter screen, otherwise exits this activity
	@Override
	public void onBackPressed() {
		try {
			// From login or registration Back returns to the enter screen; any exception while
			// rebuilding it falls back to finishing.
			if (onFormScreen==true) {
                showEnterScreen();
            }else{
                finish();
            }
		} catch (Exception e) {
			AppLog.logError("Exception.KaraokePlayer.OnKeyDown", e.getMessage());
			finish();
		}
	}

    
	/**
	 * While the sign-in dialog is up, a resolvable failure launches its resolution under 9000 and
	 * an unresolvable one closes the dialog with an alert; the result is kept in every case so the
	 * next Google button press can resolve it.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Show the error dialog
		if(loadingDialog.isShowing()) {
            // The user clicked the sign-in button already. Start to resolve connection errors. Wait until
            // onConnected() is called to dismiss the connection dialog.
            if(result.hasResolution()) {
                try {
                    result.startResolutionForResult(this, 9000);
                } catch(IntentSender.SendIntentException e) {
                    plusClient.connect();
                }
            }else{
				loadingDialog.dismiss();
				alertDialog=DialogHelper.showAlert(activity, R.string.user, R.string.reggoogleplus2);
            }
        }

        // Save the result and resolve the connection failure upon a user click.
        connectionResult = result;
	}
	

	@Override
	public void onConnected(Bundle connectionHint) {
		// loadingDialog is still null if the connection succeeds before the Google button ever
		// created it.
		try{
		    loadingDialog.dismiss();
		}catch (NullPointerException e) {}
		
		try{
			// The account name serves as the email for the server lookup; a known account is
			// stored with an empty password and the Google email, matching the Google branch of
			// the startup restore.
			String email = plusClient.getAccountName();			
			usuarios=new ApiClient();
			usuarios.findByGoogleEmail(email);
			
			String mUserName = "";
			try {
				mUserName = usuarios.profile.username;
			} catch (Exception e) {
			}

			if (mUserName != "") {
				AppConfig.isLoggedIn = true;
				usuarios.loadProfile(mUserName);
				AppConfig.userId = usuarios.profile.id;
				AppConfig.userName = mUserName;
				AppConfig.userGroup = usuarios.profile.group;
				AppConfig.userLevel = usuarios.profile.level;
				AppConfig.userQuota = usuarios.profile.quota;
				AppConfig.userStatus = usuarios.profile.status;
				AppConfig.userFlags=usuarios.profile.flags;
				SharedPreferences preferences = new PreferencesWrapper(activity, activity.getSharedPreferences("SFTBLT.CFG", Activity.MODE_PRIVATE));
				preferences.edit().putString("rk_username", mUserName).commit();
				preferences.edit().putString("rk_password", "").commit();
				preferences.edit().putString("rk_googleemail", email).commit();
				preferences.edit().putString("rk_usergroup", AppConfig.userGroup).commit();	
				preferences.edit().putString("rk_userid", AppConfig.userId).commit();
				
				AppConfig.currentUser=usuarios.profile;

				// Unlike the password, Facebook and registration routes, the main activity starts
				// here regardless of gotoHome.
				Intent intent2 = new Intent(activity,RedKaraokeActivity.class);
				activity.startActivityForResult(intent2, 0);
				finish();
			} else {
				// Unknown account: registration with the Google email and googlePlusLogin true
				// while fewer than five registrations exist; any exception in this method is
				// swallowed.
				SharedPreferences preferences = new PreferencesWrapper(activity, activity.getSharedPreferences("SFTBLT.CFG", Activity.MODE_PRIVATE));
				int iRegister = preferences.getInt("numRegistrations", 0);
				if (iRegister < 5)
					showRegisterScreen(false, email,"","",true);
			}				
		}catch (Exception e) {}
	}

	@Override
	public void onDisconnected() {
	}
	
	/**
	 * A successful Google+ resolution under 9000 clears the stored failure and reconnects; the
	 * language list result saves the choice and restarts; anything else is forwarded to the active
	 * Facebook session, with exceptions such as no active session ignored.
	 */
	@Override
    protected void onActivityResult(int requestCode,int responseCode, Intent intent) {
		 if (requestCode == 9000 && responseCode == RESULT_OK) {
            connectionResult = null;
            plusClient.connect();
         }else if (requestCode == TELCOM_PAQUETES ) {
         	try {
         		SharedPreferences preferences = new PreferencesWrapper(activity,activity.getSharedPreferences("SFTBLT.CFG", Activity.MODE_PRIVATE));
                String myLanguage=Locale.getDefault().getLanguage();
                if (myLanguage.equals("es") || myLanguage.equals("ja") || myLanguage.equals("pt") || myLanguage.equals("fr") || myLanguage.equals("de") || myLanguage.equals("in") || myLanguage.equals("zh") || myLanguage.equals("vi")) {
                	myLanguage = preferences.getString("myLanguage", myLanguage);
                }
                else {
                	myLanguage = preferences.getString("myLanguage", "en");
                }

         		// valueName indexes the language list: 0 es, 1 en, 2 ja, 3 pt, 4 fr, 5 de, 6 in, 7
         		// zh, 8 vi; the choice is written only when it differs from the current one, e.g.
         		// 3 while on pt writes nothing. A null intent throws, which is ignored and skips
         		// the restart.
         		int valueName = intent.getIntExtra("valueName", 0);
         		
         		
             	if (valueName==0 && myLanguage.equals("es")==false) {
             		preferences.edit().putString("myLanguage", "es").commit();
         		} else if (valueName==1 && myLanguage.equals("en")==false) {
         			preferences.edit().putString("myLanguage", "en").commit();
         		} else 	if (valueName==2 && myLanguage.equals("ja")==false) {
         			preferences.edit().putString("myLanguage", "ja").commit();
         		} else 	if (valueName==3 && myLanguage.equals("pt")==false) {
         			preferences.edit().putString("myLanguage", "pt").commit();
         		} else 	if (valueName==4 && myLanguage.equals("fr")==false) {
         			preferences.edit().putString("myLanguage", "fr").commit();
         		} else 	if (valueName==5 && myLanguage.equals("de")==false) {
         			preferences.edit().putString("myLanguage", "de").commit();
         		} else 	if (valueName==6 && myLanguage.equals("in")==false) {
         			preferences.edit().putString("myLanguage", "in").commit();
         		} else 	if (valueName==7 && myLanguage.equals("zh")==false) {
         			preferences.edit().putString("myLanguage", "zh").commit();
         		} else 	if (valueName==8 && myLanguage.equals("vi")==false) {
         			preferences.edit().putString("myLanguage", "vi").commit();                                                               
         		}

         		// Restarts with the same intent so showEnterScreen reads the language again;
         		// gotoLogin and gotoHome are carried over as extras.
         		finish();
         		Intent refresh = getIntent();
         		if (offlineMode) refresh.putExtra("gotoLogin",true); else refresh.putExtra("gotoLogin",false);
         		refresh.putExtra("gotoHome",gotoHome);
         		startActivity(refresh);

         	}catch (Exception e) {}
         }else {

             super.onActivityResult(requestCode, responseCode, intent);
             try {
            	 Session.getActiveSession().onActivityResult(this, requestCode, responseCode,intent);
             }catch (Exception e) {}
         }

	}

}
