/*
 * Runs the home screen, an activity that shows one content fragment at a time in a container and
 * drives a header selector, a side drawer and a bottom bar around it. onCreate sets up ads, crash
 * reporting, a headset receiver and a repeating cache alarm. It then places the first fragment and
 * starts a background fetch of followers, followings and favourite songs into AppConfig. The show
 * methods and the header selector all go through switchFragment and replaceFragment, which update
 * currentFragment, sectionType and the bottom bar tab. onResume refreshes counts and badges and
 * may show onboarding, terms and promo dialogs, while onPause and onDestroy dismiss dialogs.
 */
package com.telmenia.redkaraoke.singrecord.home;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.TitleProvider;
import com.telmenia.redkaraoke.singrecord.home.audioRecording.AudioRecordingFragment;
import com.telmenia.redkaraoke.singrecord.home.duetRecording.DuetRecordingFragment;
import com.telmenia.redkaraoke.singrecord.home.videoRecording.VideoRecordingFragment;
import com.telmenia.redkaraoke.singrecord.player.HeadphoneReceiver;
import com.telmenia.redkaraoke.singrecord.messages.MessagesFragment;
import com.telmenia.redkaraoke.singrecord.networks.FriendsPromoDialog;
import com.telmenia.redkaraoke.singrecord.networks.NetworkSharer;
import com.telmenia.redkaraoke.singrecord.notifications.RootNotificationFragment;
import com.telmenia.redkaraoke.singrecord.onBoarding.OnBoardingActivity;
import com.telmenia.redkaraoke.singrecord.profile.ListProfileFragment;
import com.telmenia.redkaraoke.singrecord.profile.ProfileCounts;
import com.telmenia.redkaraoke.singrecord.profile.followers.Follower;
import com.telmenia.redkaraoke.singrecord.recordingStudio.karaokes.ListKaraokesFragment;
import com.telmenia.redkaraoke.singrecord.recordingStudio.openDuets.ListOpenDuetsFragment;
import com.telmenia.redkaraoke.singrecord.recordingStudio.singAlongs.SingAlongFragment;
import com.telmenia.redkaraoke.singrecord.search.CloseSearchListener;
import com.telmenia.redkaraoke.singrecord.search.OpenSearchListener;
import com.telmenia.redkaraoke.singrecord.dialogs.PrefabDialog;
import com.telmenia.redkaraoke.singrecord.dialogs.TermsDialog;
import com.telmenia.redkaraoke.singrecord.uiUtils.DrawerMenuBuilder;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.AppPreferences;
import com.telmenia.redkaraoke.singrecord.util.HomeCacheAlarm;
import com.telmenia.redkaraoke.singrecord.util.PreferencesWrapper;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;
import com.telmenia.redkaraoke.singrecord.util.TransitionHelper;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.ads.InterstitialManager;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HomeActivity extends AppCompatActivity {
    /**
     * Created lazily by showLoading and reused afterwards. It is shared with hideLoading, onPause
     * and onBackPressed, and it is handed to NetworkSharer when a sign-in result arrives.
     */
    public LoadingDialog loadingDialog;

    /**
     * Holds either the stored push-message alert from onCreate or the exit confirmation from
     * onBackPressed, whichever was shown last, so onPause can dismiss it.
     */
    private Dialog alertDialog;
    /**
     * Set in onResume from the mic/video promo or the promo dialog, and dismissed in onPause.
     */
    private Dialog popupDialog;
    /**
     * Reused by onCreate and replaceFragment; every use begins a fresh transaction before writing
     * to it.
     */
    private FragmentTransaction transaction;
    /**
     * Fades alpha from fully opaque to 0.8, and is shared statically across instances.
     */
    public static final AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.8f);

    private HeadphoneReceiver headsetReceiver;
    /**
     * The fragment currently shown. After a restore it is taken from the fragment manager rather
     * than from the fields below, so identity checks against those fields do not match it then,
     * while the instanceof checks still do.
     */
    private TitleProvider currentFragment;
    /**
     * The fragment fields below are new instances on every onCreate and are the targets handed to
     * switchFragment.
     */
    private VideoRecordingFragment videoFragment;
    private AudioRecordingFragment audioFragment;
    private DuetRecordingFragment duetFragment;
    private ListProfileFragment profileFragment;
    private RootNotificationFragment notificationsFragment;
    private MessagesFragment messagesFragment;
    private BottombarFragment bottomBar;
    /**
     * Read from the launching intent's "type" extra, with "video" used when the extra is absent.
     */
    private String type;
    /**
     * Static, so it is shared by every instance. replaceFragment sets it to true and drops any
     * call made while it is set.
     */
    public static boolean transitioning = false;
    private ListKaraokesFragment karaokesFragment;
    private ListOpenDuetsFragment openDuetsFragment;
    private SingAlongFragment singAlongFragment;
    private TextView titleView;

    /**
     * Each non-null entry is removed from the fragment manager in onRestoreInstanceState, before
     * the superclass restores state.
     */
    private List<Fragment> restoredFragments = new ArrayList<Fragment>();
    /**
     * Section key handed to OpenSearchListener. It starts as "song" to match the default karaokes
     * fragment and is updated on every replaceFragment.
     */
    private String sectionType = "song";
    /**
     * Plain list: duplicates are kept, and removeListener drops only the first match.
     */
    private ArrayList<HomeSongMarker> listeners = new ArrayList<HomeSongMarker>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.android.b.a.a_2
                .a((Context) this)
                .a(this);
        // Configures the shared interstitial singleton with a new ad bound to this activity, picks
        // one of two ad unit ids, and starts loading it right away.
        InterstitialManager inter = InterstitialManager.getInstance();
        inter.interstitial = new InterstitialAd(this);
        if(!"rk".equalsIgnoreCase("tcms")) {
            inter.interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        } else {
            inter.interstitial.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
        }
        inter.loadInterstitial();

        // Crash reporting is initialised once the ad setup is done.
        Fabric.with(this, new Crashlytics());

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        if(type == null){
            type =  "video";
        }
        headsetReceiver = new HeadphoneReceiver();
        // Listens for headset plug broadcasts; onDestroy unregisters this same receiver instance.
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        //Inicio el servicio para la cache de las listas
        Intent intentAlarm = new Intent(this, HomeCacheAlarm.class);
        // Uses request code 0 and no flags, so every launch builds an equal PendingIntent.
        // Re-arming the alarm with it replaces the earlier alarm instead of adding another.
        PendingIntent pintentAlarm = PendingIntent.getBroadcast(this, 0, intentAlarm, 0);
        AlarmManager alarmManager = (AlarmManager)this.getSystemService(ALARM_SERVICE);
        // First fire is now, then roughly every 600000 ms (10 minutes), inexact and able to wake
        // the device.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 600000, pintentAlarm);
        // The layout must be set before the transaction below adds into R.id.fragments_container.
        setContentView(R.layout.activity_home_bottombar);
        boolean refresh = false;
        // On recreation the fragment manager already holds the old fragments. The TitleProvider
        // one becomes current (the last one wins if there are several), and the bottom bar is
        // picked up by type.
        if (savedInstanceState != null) {
            refresh = true;
            for (Fragment obj : getSupportFragmentManager().getFragments()) {
                if(obj instanceof TitleProvider){
                    currentFragment = (TitleProvider) obj;
                } else if(obj instanceof BottombarFragment){
                    bottomBar = (BottombarFragment) obj;
                }
            }
        }
        videoFragment = new VideoRecordingFragment();
        audioFragment = new AudioRecordingFragment();
        duetFragment = new DuetRecordingFragment();
        profileFragment = new ListProfileFragment();
        notificationsFragment = new RootNotificationFragment();
        messagesFragment = new MessagesFragment();
        karaokesFragment = new ListKaraokesFragment();
        openDuetsFragment = new ListOpenDuetsFragment();
        singAlongFragment = new SingAlongFragment();

        // A fresh start shows karaokes, which matches the initial sectionType "song".
        if(currentFragment == null) {
            currentFragment = karaokesFragment;
        }
        // Only a fresh start adds the fragment, tagged with its title; on recreation the manager
        // re-attaches the fragments it saved. Any failure here is ignored.
        if(!refresh) {
            try {
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.fragments_container, (Fragment) currentFragment, currentFragment.getTitle());
                transaction.commit();
            } catch(Exception ex){}
        }

        // Network calls run on a separate thread. Nothing is fetched without a profile that has a
        // name.
        Thread favoritesThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (UserSession.getInstance().getUserProfile() != null && UserSession.getInstance().getUserProfile().strUserProfileName != null)
                    if (UserSession.getInstance().getUserProfile() != null) {
                        final List<Follower> followers = RedKaraokeWebService.getFans(UserSession.getInstance().getUserProfile().strUserProfileName, 2000, "0").getFollowers();
                        final List<Follower> followings = RedKaraokeWebService.getFavoritePerformers(UserSession.getInstance().getUserProfile().strUserProfileName, 2000, "0").getFollowers();
                        // queuedSongs is assigned directly on this worker thread, while the two id
                        // lists below are assigned on the UI thread.
                        AppConfig.queuedSongs = RedKaraokeWebService.getFavoriteSongs("&sa=" + 1).getRecordings();
                        HomeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Names from the followings list are stored as favoriteIds, and
                                // names from the followers list are stored as downloadedIds.
                                ArrayList<String> fav = new ArrayList<String>();
                                // The comment above describes the mapping; each list keeps only
                                // usernames, in the order the service returned them.
                                for(Follower f : followings)
                                    fav.add(f.getUsername());
                                AppConfig.favoriteIds = fav;

                                ArrayList<String> downloads = new ArrayList<String>();
                                for(Follower d : followers)
                                    downloads.add(d.getUsername());
                                AppConfig.downloadedIds = downloads;
                            }
                        });
                    }
            }
        });
        favoritesThread.start();

        String message = AppPreferences.getC2dmMessage();
        long time = AppPreferences.getC2dmMessageTime();
        // Shows a stored push message only if it is non-empty and younger than 604800000 ms (7
        // days). A message stored 3 days ago (259200000 ms) is shown; one stored 8 days ago is
        // neither shown nor cleared here.
        if(!message.equals("") && System.currentTimeMillis() - time < 604800000) {
            alertDialog = RecordDialogs.showAlertOk(this, "Red Karaoke", message);
            // Clearing the message and its time makes it show only once.
            AppPreferences.setC2dmMessage("");
            AppPreferences.setC2dmMessageTime(0);
        }

        // Increments the launch counter and writes it under "numExec" through a wrapper bound to
        // App.getCurrentActivity(). Any failure is swallowed, so the count then does not advance.
        int numexec = AppPreferences.getNumExec();
        numexec++;
        try {
            PreferencesWrapper system1 = new PreferencesWrapper(App.getCurrentActivity(),
                    App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", Context.MODE_PRIVATE));

            system1.edit().putInt("numExec", numexec).commit();
        } catch (Exception ex) {

        }

        //Tracking event for the navigation
        AnalyticsTracker.trackScreen("[PFX]home_screen[SFX]", this);

        // Resets the mic prompt counter each time the activity is created.
        RecordDialogs.micShowCount = 0;
    }

    @Override
    public void onBackPressed() {
        // While the loading dialog is up, Back only hides it. Otherwise Back opens a yes/no dialog
        // asking whether to leave.
        if (loadingDialog != null && loadingDialog.isShowing())
            hideLoading();
        else{
            alertDialog = new Dialog(this);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setContentView(R.layout.alertyesno);

            TextView txtTittle = (TextView) alertDialog.findViewById(R.id.alerttitle);
            TextView txtBody = (TextView) alertDialog.findViewById(R.id.alerttext);

            txtTittle.setText(getString(R.string.singRecord));
            txtBody.setText(getString(R.string.stopapp));

            LinearLayout ly_yes = (LinearLayout) alertDialog.findViewById(R.id.layoutYES);
            alertDialog.findViewById(R.id.icnYES);

            ly_yes.setOnTouchListener(new TouchClickListener(3) {
                @Override
                public void onTouchClick(View v) {
                    // If yes, stop the app
                    finish();
                    overridePendingTransition(R.transition.no_transition, R.transition.no_transition);
                }
            });

            LinearLayout ly_no = (LinearLayout) alertDialog.findViewById(R.id.layoutNO);
            alertDialog.findViewById(R.id.icnNO);

            ly_no.setOnTouchListener(new TouchClickListener(3) {
                @Override
                public void onTouchClick(View v) {
                    // If not, close the dialog
                    if(!HomeActivity.this.isFinishing()) {
                        alertDialog.dismiss();
                    }
                }
            });

            // Showing a dialog on a finishing activity would fail, so the dialog is shown only
            // while it is live.
            if(!HomeActivity.this.isFinishing()) {
                alertDialog.show();
            }

        }
    }

    /**
     * Re-reads the bottom bar by id and redraws the header for currentFragment; the view argument
     * is not read.
     */
    public void initToolbar(View view) {
        bottomBar = (BottombarFragment)getSupportFragmentManager().findFragmentById(R.id.bottombarFragment);
        updateHeader((Fragment) currentFragment);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see the new intent. The "type" extra is read only in onCreate, so
        // a new value does not change the shown fragment here.
        setIntent(intent);
        overridePendingTransition(R.transition.left_transition, R.transition.no_transition);
    }

    public void onPause() {
        super.onPause();
        try {
            // Each open dialog is dismissed unless the activity is finishing. Exceptions from
            // dismissal are swallowed.
            if(loadingDialog != null && !isFinishing()) {
                loadingDialog.dismissDialog();
            }
            if(popupDialog != null && !isFinishing()) {
                popupDialog.dismiss();
            }
            if(alertDialog != null && !isFinishing()) {
                alertDialog.dismiss();
            }
        } catch(Exception ex){}
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes profile counts. The notification callback may arrive off the UI thread, so the
        // badge update is posted back, and it needs bottomBar to be set by then.
        ProfileCounts.getInstance().refresh(getApplicationContext());
        UserSession.getInstance().refreshNotifications(new UserSession.ResultCallback() {
            @Override
            public void onResult(boolean b) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bottomBar.updateBadges();
                    }
                });
            }
        });
        if(UserSession.getInstance().hasProfile()) {
            // A profile without a device name or model sends the user to onboarding. Its result
            // comes back in onActivityResult under request code 1111.
            if(AppConfig.deviceName.equals("") || AppConfig.deviceModel.equals("")) {
                startActivityForResult(new Intent(this, OnBoardingActivity.class), 1111);
            }
            // Shown on every resume with a profile. Accepting records the terms and dismisses the
            // dialog unless the activity is finishing.
            TermsDialog.showTerms(this, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    TermsDialog.acceptTerms(true);
                    if (!HomeActivity.this.isFinishing()) {
                        TermsDialog.dismiss();
                    }
                }
            });
        }
        // Requests finalization and collection on each resume; any exception is ignored.
        try {
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
            Log.d("ddd", "statistoc");
        } catch (Exception e){}
        View view = findViewById (R.id.left_drawer);
        // The drawer menu is rebuilt on each resume from the left_drawer view.
        DrawerMenuBuilder menu = new DrawerMenuBuilder(view, this);

        // A non-null result means the mic/video promo is on screen, which blocks the promo below.
        popupDialog = RecordDialogs.showMicVideoPromo(this);

        RecordDialogs.checkAppVersion(this);

        // The general promo needs no mic promo showing, online mode, selectedEffect at least
        // pitchRange, and isLoggedIn false. Setting isLoggedIn true stops it from showing again
        // while that value holds. Any other case falls through to the friends promo, shown only
        // when shouldShowPromo allows it.
        if (popupDialog == null && !AppConfig.isOfflineMode && AppConfig.selectedEffect >= AppConfig.pitchRange && !AppConfig.isLoggedIn) {
            AppConfig.isLoggedIn = true;
            popupDialog = RecordDialogs.showPromoDialog(this);
        }else{
            try {
                FriendsPromoDialog promoFriends = new FriendsPromoDialog();
                boolean shouldShow = FriendsPromoDialog.shouldShowPromo();
                if(shouldShow) {
                    promoFriends.show(getSupportFragmentManager(), "promoFriends");
                }
            } catch(Exception ex){}
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(headsetReceiver);
        Log.e("Create", "onDestroy");
        com.android.b.a.a_2.a((Context) this).b(this);
        // While not finishing, as on a configuration change, the static terms and prefab dialogs
        // are dismissed, and any error is ignored.
        if(!isFinishing()) {
            try {
                TermsDialog.dismiss();
                PrefabDialog.dismiss();
            } catch(Exception ex){}
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Removal runs before super, so it happens before the superclass restores view state.
        for (Fragment frag : restoredFragments) {
            if(frag != null) {
                getSupportFragmentManager().beginTransaction().remove(frag).commit();
            }
        }
        super.onRestoreInstanceState(savedInstanceState);

        Log.e("Create", "onRestore");
    }

    /**
     * The header state comes from currentFragment. The fragment argument is used only to decide
     * the up/down arrows.
     */
    public final void updateHeader(Fragment fragment) {
        titleView = (TextView) findViewById(R.id.TextTitle);
        final TextView iconViewLeft = (TextView) findViewById(R.id.icLeft);
        TextView iconViewRight = (TextView) findViewById(R.id.icRight);
        TextView iconViewUp = (TextView) findViewById(R.id.icArrowUp);
        TextView iconViewDown = (TextView) findViewById(R.id.icArrowDown);
        TextView searchBack = (TextView)findViewById(R.id.searchBack);
        final LinearLayout lyHomeSelector = (LinearLayout) findViewById(R.id.lyHomeSelector);
        final LinearLayout lyHomeSelectorLeft = (LinearLayout) findViewById(R.id.lyHomeSelectorLeft);
        final LinearLayout lyHomeSelectorRight = (LinearLayout) findViewById(R.id.lyHomeSelectorRight);
        RelativeLayout lyTittle = (RelativeLayout) findViewById(R.id.lyTittle);

        TextView tvLeftIcon = (TextView) findViewById(R.id.ic_left_home_selector);
        TextView tvLeftIconTxt = (TextView) findViewById(R.id.tv_left_home_selector);
        TextView tvRightIcon = (TextView) findViewById(R.id.ic_right_home_selector);
        TextView tvRightIconTxt = (TextView) findViewById(R.id.tv_right_home_selector);

        // The left half is highlighted for video or karaokes and the right half for audio or
        // sing-alongs. Other fragments leave the backgrounds as they were.
        if(currentFragment == videoFragment || currentFragment == karaokesFragment) {

            lyHomeSelectorLeft.setBackground(getResources().getDrawable(R.drawable.home_selector_left_selected));
            lyHomeSelectorRight.setBackground(getResources().getDrawable(R.drawable.home_selector_right));
        } else if(currentFragment == audioFragment || currentFragment == singAlongFragment){

            lyHomeSelectorLeft.setBackground(getResources().getDrawable(R.drawable.home_selector_left));
            lyHomeSelectorRight.setBackground(getResources().getDrawable(R.drawable.home_selector_right_selected));
        }

        // The recording pair shows a Videos/Audios selector in place of the title. Each half
        // repaints both backgrounds and switches only if that fragment is not already shown.
        if (currentFragment instanceof VideoRecordingFragment || currentFragment instanceof AudioRecordingFragment) {
                lyHomeSelector.setVisibility(View.VISIBLE);
                lyTittle.setVisibility(View.GONE);
                tvLeftIcon.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
                tvRightIcon.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
                tvLeftIcon.setText("\uf100");
                tvRightIcon.setText("\uf2cb");
                tvLeftIconTxt.setText("Videos");
                tvRightIconTxt.setText("Audios");
                lyHomeSelectorLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        lyHomeSelectorLeft.setBackground(getResources().getDrawable(R.drawable.home_selector_left_selected));
                        lyHomeSelectorRight.setBackground(getResources().getDrawable(R.drawable.home_selector_right));
                        if(currentFragment != videoFragment) {
                            switchFragment(videoFragment);
                        }
                    }
                });
                lyHomeSelectorRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        lyHomeSelectorLeft.setBackground(getResources().getDrawable(R.drawable.home_selector_left));
                        lyHomeSelectorRight.setBackground(getResources().getDrawable(R.drawable.home_selector_right_selected));
                        if (currentFragment != audioFragment) {
                            switchFragment(audioFragment);
                        }
                    }
                });
        } else if (currentFragment instanceof ListKaraokesFragment || currentFragment instanceof SingAlongFragment) {
            lyHomeSelector.setVisibility(View.VISIBLE);
            lyTittle.setVisibility(View.GONE);
            tvLeftIcon.setText("\uf370");
            tvRightIcon.setText("\uf2cb");
            tvLeftIcon.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
            tvRightIcon.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
            tvLeftIconTxt.setText("Karaokes");
            tvRightIconTxt.setText("SingAlongs");
            lyHomeSelectorLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lyHomeSelectorLeft.setBackground(getResources().getDrawable(R.drawable.home_selector_left_selected));
                    lyHomeSelectorRight.setBackground(getResources().getDrawable(R.drawable.home_selector_right));
                    if(currentFragment != karaokesFragment) {
                        switchFragment(karaokesFragment);
                    }
                }
            });
            lyHomeSelectorRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lyHomeSelectorLeft.setBackground(getResources().getDrawable(R.drawable.home_selector_left));
                    lyHomeSelectorRight.setBackground(getResources().getDrawable(R.drawable.home_selector_right_selected));
                        if(currentFragment != singAlongFragment) {
                            switchFragment(singAlongFragment);
                        }
                }
            });

        } else if(!(currentFragment instanceof ListProfileFragment)) {
            lyHomeSelector.setVisibility(View.GONE);
            lyTittle.setVisibility(View.VISIBLE);
            if(titleView != null) {
                titleView.setText(currentFragment.getTitle());
            }
        }

        if(iconViewLeft != null) {
            iconViewLeft.setTypeface(FontManager.getInstance().getTypeface(this, 0));
            iconViewLeft.setText("\uf324");
            // The left icon opens the drawer from the left edge.
            iconViewLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
                    drawer.openDrawer(Gravity.LEFT);
                }
            });
        }
        if(iconViewRight != null) {
            iconViewRight.setTypeface(FontManager.getInstance().getTypeface(this, 0));
            iconViewRight.setText("\uf317");
            // The listener captures sectionType at this call, so the search targets the section
            // that was current when the header was last built.
            iconViewRight.setOnClickListener(new OpenSearchListener(this,
                    this.getWindow().getDecorView().findViewById(android.R.id.content),
                    sectionType));
        }
        if(iconViewUp != null && iconViewDown != null) {
            // The arrows get icon glyphs only for the six recording and list fragments; for any
            // other fragment they are hidden.
            if(fragment instanceof VideoRecordingFragment || fragment instanceof AudioRecordingFragment || fragment instanceof DuetRecordingFragment || fragment instanceof ListKaraokesFragment || fragment instanceof ListOpenDuetsFragment || fragment instanceof SingAlongFragment) {
                iconViewUp.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
                iconViewUp.setText("\uf54f");
                iconViewDown.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
                iconViewDown.setText("\uf140");
            } else {
                iconViewUp.setVisibility(View.GONE);
                iconViewDown.setVisibility(View.GONE);
            }
        }
        if(searchBack != null) {
            searchBack.setTypeface(FontManager.getInstance().getTypeface(this, 0));
            searchBack.setText("\uf1e1");
            // The back icon closes search on the root content view.
            searchBack.setOnClickListener(new CloseSearchListener(this,
                    this.getWindow().getDecorView().findViewById(android.R.id.content)));
        }
        try {
            // A badge shows only for a user with a profile and a count other than "0". For
            // example, messagesCount "3" shows the messages badge, and "0" hides it. A missing
            // badge view throws, and that is swallowed.
            TextView num_messages = (TextView) findViewById(R.id.num_messages);
            num_messages.setText(AppConfig.messagesCount);
            if(UserSession.getInstance().getUserProfile() != null && !AppConfig.messagesCount.toString().equals("0")) {
                num_messages.setVisibility(View.VISIBLE);
            } else {
                num_messages.setVisibility(View.GONE);
            }
            TextView num_notifications = (TextView) findViewById(R.id.num_notifications);
            num_notifications.setText(AppConfig.scoreText);
            if(UserSession.getInstance().getUserProfile() != null && !AppConfig.scoreText.toString().equals("0")) {
                num_notifications.setVisibility(View.VISIBLE);
            } else {
                num_notifications.setVisibility(View.GONE);
            }
        } catch(Exception ex){
        }
    }

    public final void showProfile() {
        // Each show method below switches only when a fragment of the same kind is not already
        // shown. Matching by instanceof means a restored instance also counts as shown.
        if(!(currentFragment instanceof ListProfileFragment)) {
            switchFragment(profileFragment);
        }
    }

    public final void showVideoRecording() {
        if(!(currentFragment instanceof VideoRecordingFragment)) {
            switchFragment(videoFragment);
        }
    }

    public final void showNotifications() {
        if(!(currentFragment instanceof RootNotificationFragment)) {
            switchFragment(notificationsFragment);
        }
    }

    public final void showMessages() {
        if(!(currentFragment instanceof MessagesFragment)) {
            switchFragment(messagesFragment);
        }
    }

    public final void showKaraokes() {
        // The open duets list also counts as the karaokes section, so it is not replaced.
        if(!(currentFragment instanceof ListKaraokesFragment) && !(currentFragment instanceof ListOpenDuetsFragment)) {
            switchFragment(karaokesFragment);
        }
    }

    public void switchFragment(final TitleProvider target) {
        // Every branch ends in replaceFragment; a failure while inflating the fade transition
        // still falls back to a plain replace.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                TransitionHelper.supportsTransitions(this)) {
            try {
                TransitionInflater inflater = TransitionInflater.from(this);
                inflater.inflateTransition(android.R.transition.fade);
                replaceFragment(target);
            } catch (Exception ex){
                replaceFragment(target);
            }
        } else {
            replaceFragment(target);
        }
    }

    /**
     * Synchronized, so concurrent callers run one at a time.
     */
    private synchronized void replaceFragment(TitleProvider target) {
        try {
            // The loading dialog is shown before the transitioning check, so a dropped call still
            // shows it.
            this.showLoading();
            if(transitioning) return;
            // Hides the main pager, then hides the old fragment and replaces the container's
            // content in two separate transactions.
            findViewById(R.id.main_pager).setVisibility(View.GONE);
            transitioning = true;
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide((Fragment)currentFragment).commit();
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragments_container, (Fragment) target);
            transaction.commit();
            // currentFragment changes before the section and tab updates, which read it.
            currentFragment = target;

            // Maps the fragment to a search section. For example, SingAlongFragment gives
            // "singalong", the profile gives "user", and anything unlisted falls back to "song".
            if(currentFragment instanceof VideoRecordingFragment || currentFragment instanceof AudioRecordingFragment || currentFragment instanceof DuetRecordingFragment) {
                sectionType = "rec";
            } else if(currentFragment instanceof ListKaraokesFragment) {
                sectionType = "song";
            } else if(currentFragment instanceof ListOpenDuetsFragment) {
                sectionType = "openduet";
            } else if(currentFragment instanceof SingAlongFragment) {
                sectionType = "singalong";
            } else if(currentFragment instanceof ListProfileFragment) {
                sectionType = "user";
            } else {
                sectionType = "song";
            }
            // If bottomBar is null this throws and is swallowed, but currentFragment and
            // sectionType are already updated.
            bottomBar.updateTabSelection(currentFragment);
        } catch (Exception ex){}
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. The dialog is created once and
     * then only re-shown.
     */
    public final void showLoading() {
        final Activity activity = this;
        this.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if(loadingDialog == null) {
                        loadingDialog = new LoadingDialog(activity, R.string.loading);
                    }
                    if(!isFinishing()) {
                        loadingDialog.show();
                    }
                } catch( Exception ex){}
            }
        });
    }

    public final void hideLoading() {
        // Also posts to the UI thread; it does nothing before the dialog exists or while
        // finishing.
        this.runOnUiThread(new Runnable() {
            public void run() {
                if(!isFinishing() && loadingDialog != null) {
                    loadingDialog.dismissDialog();
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // This runs after the superclass has saved its state. The loop then removes every
        // fragment, committing with state loss allowed because a normal commit is refused after
        // state is saved.
        super.onSaveInstanceState(outState, outPersistentState);
	    try {
		    List fragments = getSupportFragmentManager().getFragments();
		    if(fragments != null) {
			    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			    Iterator fragmentIterator = fragments.iterator();

			    while(fragmentIterator.hasNext()) {
				    Fragment fragment = (Fragment) fragmentIterator.next();
				    transaction.remove(fragment);
			    }

			    transaction.commitAllowingStateLoss();
		    }
	    } catch (IllegalStateException ex) {
		    // An IllegalStateException during the removal is rethrown unchecked instead of being
		    // swallowed.
		    throw new RuntimeException(ex);

	    }

	    // Stores fragment references in outState under the key "mContent0".
	    getSupportFragmentManager().putFragment(outState, "mContent0", (Fragment)currentFragment);
	    getSupportFragmentManager().putFragment(outState, "mContent0", bottomBar);
    }

    public final TitleProvider getCurrentFragment() {
        return currentFragment;
    }

    public final void addListener(HomeSongMarker marker) {
        listeners.add(marker);
    }

    public final void removeListener(HomeSongMarker marker) {
        listeners.remove(marker);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch(requestCode){
            case 333:
                try{
                    // Request 333 carries a Google sign-in result: the server auth code goes to
                    // NetworkSharer. Any failure, such as a null intent or a failed sign-in with
                    // no account, resets NetworkSharer instead.
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
                    String code = result.getSignInAccount().getServerAuthCode();
                    NetworkSharer.getInstance().finishLogin(this, code, loadingDialog);
                } catch(Exception ex){
                    NetworkSharer.getInstance().reset();
                }
                break;
            case 1111:
                try {
                    // Onboarding returns here. A true "GoingToVideoRecording" extra opens video
                    // recording, and a null intent throws and is ignored. Other request codes are
                    // not handled.
                    if (intent.getBooleanExtra("GoingToVideoRecording", false)) {
                        this.showVideoRecording();
                    }
                } catch (Exception ex) {

                }
                break;
        }
    }

}
