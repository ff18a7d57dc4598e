/*
 * Builds the app's main tabbed screen and runs the startup checks each time it is created.
 * onCreate checks the network and the server version, opens the database, picks the language, adds
 * Home, Karaokes, Recordings, My Karaoke and sometimes Share tabs, then handles push registration,
 * a saved push message, the monthly subscription counters and version-upgrade flags stored in the
 * "SFTBLT.CFG" preferences. onResume opens subscription, free-karaoke or trial screens when
 * AppConfig flags ask for them. Tab changes and switchTab feed recordTabVisit, which may show a
 * rating prompt. Static fields let other classes reach this instance and its TabHost.
 */
package com.telmenia.redkaraoke;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.redkaraoke.singrecord.util.DatabaseHelper;
import com.telmenia.helpers.DialogHelper;
import com.telmenia.redkaraoke.singrecord.util.AppLog;
import com.telmenia.redkaraoke.singrecord.util.NetworkUtils;
import com.telmenia.redkaraoke.singrecord.util.PreferencesWrapper;
import com.telmenia.net.WebService;

import java.util.Calendar;
import java.util.Locale;

/**
 *	Main activity class, it extends from ActivityGroup in order to have nested activities.
 *  C2DM registration is done to receive push notifications.
 *  Implements onTabChanged of interface TabHost.OnTabChangeListener in order to 
 * 	know which tab has been selected. 
 */
public class RedKaraokeActivity extends ActivityGroup implements
		TabHost.OnTabChangeListener {
	
	/**
	 * Static so other screens can switch tabs; addTab also depends on it, so it must be set up
	 * before any tab is added.
	 */
	public static TabHost tabHost;
	public static RedKaraokeActivity instance;
	/**
	 * Survives activity recreation within the process, so WebService.initialize runs once per
	 * process.
	 */
	public static boolean initialized = false;
	public static boolean checkedFlag = false;
	public static boolean subscriptionPending = false;
	private Dialog promptDialog;
	private AlertDialog alertDialog;
	private Dialog pendingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Allowing everything on this thread lets isVersionCurrent's blocking download run on the
		// main thread.
		if (Build.VERSION.SDK_INT > 9) {
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
	      }
		instance = this;		
		DialogHelper.setup(this, true);
		setContentView(R.layout.main);		
		
		//initialize the tabhost
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this.getLocalActivityManager());

		// Test here for connection
		NetworkUtils nc = new NetworkUtils();
		// Offline sets loginRequired, which later shows a no-internet alert; the version check
		// runs only when online.
		if (!nc.isNetworkAvailable(this)) {
			AppConfig.loginRequired = true;
		}
		else {
			AppConfig.loginRequired = false;
			// Check latest app version			
			if (!isVersionCurrent()){
				//Update is required
	    		alertDialog = DialogHelper.showAlert(this, R.string.app_name, R.string.expiredapp);					    		
			}
		}

		boolean myKaraokeEnabled = AppConfig.mykaraokeEnabled;
		DatabaseHelper myDbHelper = new DatabaseHelper(this.getBaseContext());
		try {
			myDbHelper.openDatabase();
		} catch (Exception xcn) {
			alertDialog = DialogHelper
					.showFatalAlert(this, R.string.database, R.string.cannotcreatedatabase);
		}
		
		String lang = Locale.getDefault().getLanguage().toLowerCase();
		// Anything outside these eight codes falls back to "en"; a saved "myLanguage" value still
		// overrides the result.
		if (!lang.equals("es") &&
			!lang.equals("ja") &&
			!lang.equals("pt") &&
			!lang.equals("fr") &&
			!lang.equals("de") &&
			!lang.equals("in") &&
			!lang.equals("zh") &&
			!lang.equals("vi")) lang = "en";

		// Store initial options
		SharedPreferences prefStore = new PreferencesWrapper(this, getSharedPreferences("SFTBLT.CFG", 0));
		AppConfig.language = AppConfig.myLanguage = prefStore.getString("myLanguage", lang);
		AppLog.debug("LOCALE", "Language code="+AppConfig.language);
		//Reset checking_transactions flag, in case this is restarted
    	SharedPreferences.Editor prefs = prefStore.edit();
    	// Cleared on every create, so a flag left true by an interrupted run never sticks.
    	prefs.putBoolean("checking_transactions", false);
    	prefs.commit();
		

		// Init tabGroup since we will be adding activities
		tabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
		TextView tvT1 = new TextView(this);
		Intent intent1 = new Intent().setClass(this, HomeActivity.class);
		addTab(intent1, getString(R.string.home), R.drawable.tab_songs_selector);

		TextView tvT2 = new TextView(this);
		Intent intent2 = new Intent().setClass(this, KaraokeActivity.class);
		addTab(intent2, getString(R.string.karaokes),
				R.drawable.tab_artist_selector);

		TextView tvT3 = new TextView(this);
		Intent intent3 = new Intent().setClass(this,
				RecordingsActivity.class);
		addTab(intent3, getString(R.string.recordings),
				R.drawable.tab_playback_selector);

		TextView tvT4 = new TextView(this);
		Intent intent4 = new Intent().setClass(this, MyKaraokeActivity.class);
		addTab(intent4, getString(R.string.mykaraoke),
				R.drawable.tab_playlists_selector);
		// Index 3 is the My Karaoke tab, the fourth one added; onResume makes it visible again
		// once the feature is enabled.
		if (!AppConfig.mykaraokeEnabled) {
			tabHost.getTabWidget().getChildTabViewAt(3).setVisibility(View.GONE);
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// High-density screens always get the Share tab; others get it only when wider than 400
		// pixels, e.g. an mdpi screen 480 wide gets it, 320 wide does not.
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
			TextView tvT5 = new TextView(this);
			Intent intent5 = new Intent().setClass(this, SocialShare.class);
			addTab(intent5, getString(R.string.share),
					R.drawable.tab_compartir_selector);
	     
            break;
		case DisplayMetrics.DENSITY_MEDIUM:
		case DisplayMetrics.DENSITY_LOW:
			if (metrics.widthPixels > 400) {
				TextView tvT6 = new TextView(this);
				Intent intent6 = new Intent().setClass(this, SocialShare.class);
				addTab(intent6, getString(R.string.share),
						R.drawable.tab_compartir_selector);
			}
			break;
		default:
			if (metrics.widthPixels > 400) {
				TextView tvT6 = new TextView(this);
				Intent intent7 = new Intent().setClass(this, SocialShare.class);
				addTab(intent7, getString(R.string.share),
						R.drawable.tab_compartir_selector);
			}
			break;
		}
		
		tabHost.setOnTabChangedListener(this);
			
		if (AppConfig.loginRequired) {
			if (AppConfig.mykaraokeEnabled) {
				DialogHelper.showAlert(this, R.string.internetaccess,
						R.string.nointernet);
			} else {
				// Without a connection and with My Karaoke disabled, the fatal variant is used
				// instead of a plain alert.
				DialogHelper.showFatalAlert(this, R.string.internetaccess,
						R.string.nointernet2);
			}
		}

		// Subscribe for c2dm
    	float fVersion = 2.21f;
    	String oldRegistrationId = "";
    	float oldRegistrationVersion = -1;
    	oldRegistrationId = prefStore.getString("c2dm_registrationId", "");
    	oldRegistrationVersion = prefStore.getFloat("c2dm_registrationVersion", (float) 0);
    	
    	// Registers when no ID is stored or the stored version is below 2.21. The version is saved
    	// before registering, so an empty ID still forces a retry on every launch.
    	if (oldRegistrationId.equals("") || fVersion > oldRegistrationVersion) {
    		SharedPreferences.Editor prefs0 = prefStore.edit();
    		prefs0.putFloat("c2dm_registrationVersion",fVersion);
    		prefs0.commit();
    		Log.w("C2DM", "start registration process");
    		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gsf");
    		registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
    		registrationIntent.putExtra("sender", "YOUR_C2DM_SENDER_ID");
    		startService(registrationIntent);
    	}
		
    	// Show a pending push message received within the last week
    	String c2dm_message = "";
    	long c2dm_messageTime = 0;
    	c2dm_message = prefStore.getString("c2dm_message", "");
    	c2dm_messageTime = prefStore.getLong("c2dm_messageTime", 0);

    	// 1000*60*60*24*7 is 604,800,000 ms, one week, which still fits in an int. The message is
    	// cleared after showing, so it appears once.
    	if (!c2dm_message.equals("") && (System.currentTimeMillis() - c2dm_messageTime < 1000*60*60*24*7)) {
    		alertDialog = DialogHelper.showAlert(this,"Sing Studio", c2dm_message);
    		SharedPreferences.Editor prefs2 = prefStore.edit();
    		prefs2.putString("c2dm_message", "");
    		prefs2.putLong("c2dm_messageTime", 0);
    		prefs2.commit();
    	}
    	
		// One-time initialization at first launch
		if (!initialized) {
			WebService.initialize();
			initialized = true;
		}
		
		int curnummonth = prefStore.getInt("monthTimesMonth",0);
		int curyearmonth = prefStore.getInt("yearTimesMonth",0);
		Calendar cal = Calendar.getInstance();
		// With no stored year and My Karaoke enabled, the counter starts at timesPerMonth. With no
		// stored year and the feature disabled, the else branch runs instead, since any real year
		// exceeds 0, and stores 0.
		if (curyearmonth == 0 && AppConfig.mykaraokeEnabled) {
	        //Registers new number-of-times per month user can subscribe
	        prefStore.edit().putInt("numTimesMonth", AppConfig.timesPerMonth).commit();
	        //Stores current month
	        prefStore.edit().putInt("monthTimesMonth", cal.get(Calendar.MONTH)).commit();
	        //Stores current year
	        prefStore.edit().putInt("yearTimesMonth", cal.get(Calendar.YEAR)).commit();
		}
		else if (cal.get(java.util.Calendar.YEAR) > curyearmonth || (cal.get(java.util.Calendar.YEAR) == curyearmonth && cal.get(java.util.Calendar.MONTH) > curnummonth)) {
			//We already started a new month
	        //Resets number-of-times per month user can subscribe
	        prefStore.edit().putInt("numTimesMonth", 0).commit();
	        //Stores current month
	        prefStore.edit().putInt("monthTimesMonth", cal.get(Calendar.MONTH)).commit();
	        //Stores current year
	        prefStore.edit().putInt("yearTimesMonth", cal.get(Calendar.YEAR)).commit();
		}
		
		
        //Reset session count
        AppConfig.sessionCount = 0;

		// Handles version upgrades
		float oldVersion = prefStore.getFloat("fVersionApp", (float)0);
		// E.g. a stored 2.2 is below 2.21, so numExec resets and versionUpgraded is set for the
		// rest of the app to read.
		if (oldVersion == 0 || fVersion > oldVersion) {
			// Reset numExec, fVersionApp
			SharedPreferences.Editor prefs1 = prefStore.edit();
			prefs1.putInt("numExec", 0).commit();
			prefs1.putFloat("fVersionApp", fVersion).commit();
	        AppConfig.versionUpgraded = true;
		} 

		AnalyticsTracker.trackScreen("[PFX]start_app[SFX]",this);

	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Each flag is cleared before its screen starts, so returning here does not launch it
		// again; VIP and trial also mark a subscription as pending.
		if (AppConfig.showVipOptions) {
			AppConfig.showVipOptions = false;
			subscriptionPending = true;
			Intent intent = new Intent(this,SubscriptionActivity.class);
			intent.putExtra("ListType", 12);
			intent.putExtra("IsPurchasing", true);
			this.startActivityForResult(intent, 0);
			AnalyticsTracker.trackScreen("[PFX]show_vip_options[SFX]",this);
			
		}
		
		if (AppConfig.showFreeKaraokes) {
			AppConfig.showFreeKaraokes = false;
			Intent intent = new Intent(this,ListItemsActivity.class);
			intent.putExtra("ListType", 1);
			this.startActivityForResult(intent, 0);
			AnalyticsTracker.trackScreen("[PFX]free_karaokes[SFX]",this);
		
		}

		if (AppConfig.showTrial) {
			AppConfig.showTrial = false;
			subscriptionPending = true;
			Intent i = new Intent(instance, ListBuyTypes.class);
			i.putExtra("isTrial", true);
			this.startActivityForResult(i, 1);
		}
		
		if (AppConfig.mykaraokeEnabled) tabHost.getTabWidget().getChildTabViewAt(3).setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * The label doubles as the tab id, so onTabChanged receives the visible label text.
	 */
	private static void addTab(Intent content, String label, int drawableId) {
		View tabview = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tabs_bg, null);

		TextView tv = (TextView) tabview.findViewById(R.id.tabsText);
		ImageView iv = (ImageView) tabview.findViewById(R.id.tabsImg);

		tv.setText(label);
		iv.setImageResource(drawableId);
		tabview.setBackgroundColor(Color.parseColor("#313131"));
		
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(label).setIndicator(tabview)
				.setContent(content);
		tabHost.addTab(tabSpec);
	}

	// Selection tab
	@Override
	public void onTabChanged(String tabId) {
		AppLog.info("Change Tab", tabId);
		recordTabVisit();
	}
	
	@SuppressWarnings("static-access")
	public final void switchTab(int tab){
	    
		// setCurrentTab can fire onTabChanged, which also calls recordTabVisit, so a switch to
		// tabs 1–3 that changes the tab may count two visits.
		tabHost.setCurrentTab(tab);
	    
		
		switch (tab){
		case 0:
			AnalyticsTracker.trackScreen("[PFX]home_screen[SFX]",this);
			break;
		case 1:
			AnalyticsTracker.trackScreen("[PFX]karaokes_screen[SFX]",this);
			recordTabVisit();
			break;
		case 2:
			AnalyticsTracker.trackScreen("[PFX]recordings[SFX]",this);
			recordTabVisit();
			break;
		case 3:
			if (AppConfig.mykaraokeEnabled) {
				AnalyticsTracker.trackScreen("[PFX]mykaraoke[SFX]",this);
				recordTabVisit();
			}
			break;
		}
	}
	
	// Returns false only when the server reports a newer version than this one
	private static boolean isVersionCurrent() {
		try { 
			String result = "";
			result = WebService.downloadString("http://www.songapp.example/api/rkversionandroid.txt", false);
			if (result.length() != 0 && 2.21 < Double.parseDouble(result)) {
				return false;
			} else return true;
		} catch (Exception ex) {
			return true;
		}
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop so each visible period is one analytics session.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

	@Override
    protected void onPause() {
        super.onPause();
        // Dismissed here so no dialog stays attached to a window that is leaving the screen.
        if (promptDialog!=null) promptDialog.dismiss();
        if (alertDialog!=null) alertDialog.dismiss();
        if (pendingDialog!=null) pendingDialog.dismiss();
    }
	
    @Override
    public void onStop() {
       super.onStop();
       FlurryAgent.onEndSession(this);
    }
    
    // Counts tab visits; once per session bumps the per-version counter and prompts on its second run
    private void recordTabVisit() {
    	AppConfig.sessionCount++;
    	if (!AppConfig.feedbackShown && AppConfig.sessionCount >= 2) {
    		SharedPreferences prefStore = new PreferencesWrapper(this, getSharedPreferences("SFTBLT.CFG", 0));
    		int execs = prefStore.getInt("numExecNew"+String.valueOf(2.21), 0);
    		prefStore.edit().putInt("numExecNew"+String.valueOf(2.21), execs+1).commit();
        	AppConfig.feedbackShown = true;
            if (execs + 1 == 2) {
                promptDialog = DialogHelper.showRating(this);
            }
    	}
    }
    
    @Override
    public void onDestroy() {
    	// Resetting these statics lets the next instance prompt and subscribe afresh.
    	AppConfig.feedbackShown = false;
    	RedKaraokeActivity.subscriptionPending = false;
    	super.onDestroy();
    }
    
}
