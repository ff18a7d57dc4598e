/*
 * Shows a user profile in one of two layouts chosen by the isPreview extra: a background editor
 * where the session user crops a picked or camera photo and uploads it, or a public profile with a
 * collapsing header, follow, message and block controls and a tab pager. onCreate fixes the layout
 * and whether the profile is the user's own. Own-profile data comes straight from the UserSession
 * singleton. For another user, ProfileLoader fetches the data on a worker thread,
 * ProfileHeaderBinder binds it on the UI thread, and loadTabs then builds the pager. Upload,
 * follow, unfollow, block lookup and recordings search run on plain threads and return UI work
 * through runOnUiThread, sharing state through package-private fields such as profileData, userId,
 * profileToken, loadingDialog and followActionRunning.
 */
package com.telmenia.redkaraoke.singrecord.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.naver.android.helloyako.imagecrop.view.ImageCropView;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.messages.DirectMessageActivity;
import com.telmenia.redkaraoke.singrecord.profile.comments.ListCommentsFragment;
import com.telmenia.redkaraoke.singrecord.profile.followers.FollowerFragment;
import com.telmenia.redkaraoke.singrecord.profile.followers.FollowingFragment;
import com.telmenia.redkaraoke.singrecord.subscriptions.SubscriptionActivity;
import com.telmenia.redkaraoke.singrecord.util.CustomTypefaceSpan;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.uiUtils.PlayerPopupManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.DisplayUtils;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.EmojiSpanUtils;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.ActivityUtils;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.redkaraoke.singrecord.util.LocalRecordingManager;
import com.telmenia.redkaraoke.singrecord.util.PreferencesWrapper;
import com.telmenia.redkaraoke.singrecord.util.PhotoPicker;
import com.telmenia.redkaraoke.singrecord.util.AppPreferences;
import com.telmenia.redkaraoke.singrecord.util.StringUnescaper;
import com.telmenia.redkaraoke.singrecord.util.StringUtils;
import com.telmenia.redkaraoke.singrecord.util.api.UserXmlParser;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Acts as the app bar's offset listener, but is registered only once header data exists: in
 * onCreate for the own profile and in ProfileHeaderBinder for another user, so onOffsetChanged can
 * read that data.
 */
public class ListProfileActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener {
    TextView bioView,
            followersCountView;
    CircleImageView userPhoto;
    private TextView followingsCountView,
            recordingsCountView;
    ImageView backgroundImage;
    LinearLayout bioLayout;
    private LinearLayout countersLayout,
            menuButton;
    private TextView titleUsername;
    private PopupMenu menuPopup;
    TextView toolbarBioView;
    CircleImageView titlePhoto;
    private Toolbar toolbar;
    /**
     * Start values for the collapse animation: expanded avatar size and margins and the counters
     * row height. Each is captured on the first onOffsetChanged call where it is still 0 and then
     * reused, so every later frame interpolates from the same expanded layout.
     */
    private int avatarHeight, avatarLeftMargin, avatarBottomMargin, countersHeight;
    private CollapsingToolbarLayout collapsingToolbar;
    private CoordinatorLayout coordinator;
    TextView usernameView;
    private RelativeLayout infoLayout;
    private ImageCropView cropView;
    /**
     * Collapse fraction handled last by onOffsetChanged; a callback with the same fraction skips
     * all layout work.
     */
    private float lastOffset;
    AppBarLayout appBar;
    /**
     * Collapse fraction, from 0 to 1, at which the big avatar and info block give way to the
     * toolbar title. The value 0 means not yet computed; onOffsetChanged computes it once from the
     * view sizes and keeps it.
     */
    private float collapseRatio = 0;
    private boolean loadedOnce = false;
    private boolean animateCollapse = true;
    /**
     * Username text size in pixels at full expansion, captured once so the shrink always starts
     * from the same size.
     */
    private float nameTextSize;
    /**
     * Self reference read by the helper Runnables and listeners in this package.
     */
    ListProfileActivity activity;
    /**
     * profileToken holds the viewed user's site URL and is set only by ProfileLoader, so it stays
     * null on the own profile.
     */
    String username,
            userId,
            profileToken;
    Dialog loginDialog;
    LoadingDialog loadingDialog;
    /**
     * isOwnProfile is fixed in onCreate. followActionRunning blocks another follow or unfollow tap
     * until a follow task clears it through resetFollowAction.
     */
    boolean isOwnProfile, followActionRunning;
    /**
     * Fetched data for another user; null on the own profile and until ProfileLoader's request
     * returns.
     */
    UserXmlParser profileData;
    private View buttonsLayout;
    View followButton,
            followButtonTitle;
    private View titleLayout;
    private TextView menuIcon,
            sendIcon;
    private TextView followIcon;
    /**
     * True for the background-editing layout, false for the public profile; read once from the
     * intent.
     */
    private boolean isPreview = false;
    private PlayerPopupManager overlayHelper;
    private boolean useExitTransition;
    private boolean takePhotoCamera;
    /**
     * Set while the context menu is being built or shown and cleared by the popup's dismiss
     * listener, so taps in between are ignored.
     */
    private boolean menuShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A failure while reading extras leaves both flags false, which opens the public profile
        // layout.
        try{
            isPreview = intent.getBooleanExtra("isPreview", false);
            takePhotoCamera = intent.getBooleanExtra("takePhotoCamera", false);
        }catch(Exception e){

        }
        // The layout must be set before any findViewById below. The preview layout holds the crop
        // view and the save and discard buttons; the public one holds the collapsing app bar,
        // toolbar and follow controls.
        if(isPreview){
            setContentView(R.layout.my_profile_view_activity);
            ActivityUtils.applyScreenOrientation(this);
        }else{
            setContentView(R.layout.my_profile_public_activity);
        }

        activity = this;
        // This dialog is dismissed by ProfileTabsBuilder once the tabs are built, or by
        // hideLoading when ProfileLoader fails.
        loadingDialog = new LoadingDialog(activity,R.string.loading);
        if(!activity.isFinishing()){
            loadingDialog.show();
        }
        new ActivityUtils().applyTabStyle(this);

        // Only a username extra that differs from the logged-in user opens someone else's profile.
        // A missing extra, or the user's own name, shows the own profile with the session's name
        // and id.
        if (intent.getStringExtra("username")!=null && !UserSession.getInstance().isCurrentUserName(intent.getStringExtra("username"))) {
            this.username = intent.getStringExtra("username");
            // userId stays null here. It is filled in only after the profile fetch in
            // ProfileLoader succeeds, so follow and message actions need that fetch to
            // have completed.
            this.isOwnProfile = false;
        } else {
            username = UserSession.getInstance().getUserName();
            userId = UserSession.getInstance().getUserId();
            isOwnProfile = true;
        }

        userPhoto = (CircleImageView) findViewById(R.id.userPhoto);
        bioView = (TextView) findViewById(R.id.userdatabio);
        followersCountView = (TextView) findViewById(R.id.tvNumFollowers);
        usernameView = (TextView) findViewById(R.id.username);
        usernameView.setText(username);
        infoLayout = (RelativeLayout) findViewById(R.id.lyInfoProfile);
        countersLayout = (LinearLayout) findViewById(R.id.lyCounters);
        followButton = findViewById(R.id.btnFollow);
        followButtonTitle = findViewById(R.id.btnFollowTittle);
        bioLayout = (LinearLayout) findViewById(R.id.lyBio);

        // Preview branch: a crop view for a new background, save and discard buttons, and the
        // counters and bio read from the session.
        if(isPreview){
            buttonsLayout = findViewById(R.id.lyButtonsSaveBackground);
            overlayHelper = new PlayerPopupManager();

            // Without VIP the save buttons are made invisible and the PlayerPopupManager overlay
            // covers the root view; tapping it closes the screen.
            if(!UserSession.getInstance().isVip()) {
                buttonsLayout.setVisibility(View.INVISIBLE);
                if(!overlayHelper.isShowing()){
                    overlayHelper.showPlayer(findViewById(R.id.lyRootProfileView), this, new TouchClickListener() {
                        @Override
                        public final void onTouchClick(View v) {
                            finish();
                        }
                    });
                }
            }

            cropView = (ImageCropView)findViewById(R.id.ImageCropView);
            cropView.a();
            LinearLayout saveBackgroundButton = (LinearLayout) findViewById(R.id.lySaveBackground);
            followingsCountView = (TextView) findViewById(R.id.tvNumFollowings);
            recordingsCountView = (TextView) findViewById(R.id.tvNumRecordings);
            // Both counters come from the ProfileCounts singleton by key and are shown as plain
            // numbers.
            followingsCountView.setText(ProfileCounts.getInstance().getCount("Followings") + "");
            recordingsCountView.setText(ProfileCounts.getInstance().getCount("Recodings") + "");

            // Save runs only for a VIP session. Otherwise the overlay is shown again, and there a
            // tap only hides it instead of closing the screen.
            saveBackgroundButton.setOnTouchListener(new TouchClickListener(){
                @Override
                public final void onTouchClick(final View v) {
                    if(UserSession.getInstance().isVip()) {
                        // uploadBackground blocks on network I/O, so it runs on its own thread; it
                        // shows and hides the loading dialog itself through runOnUiThread.
                        Thread t = new Thread(new Runnable() {
                            public void run() {
                                // A failed upload skips the re-login, so the screen stays open on
                                // the crop view.
                                if(uploadBackground()){
                                    UserSession.getInstance();
                                    ListProfileActivity context = ListProfileActivity.this;
                                    UserSession.ResultCallback callback = new UserSession.ResultCallback() {
                                        @Override
                                        public void onResult(boolean success) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finish();
                                                }
                                            });
                                        }
                                    };
                                    // Log in again with the stored credentials
                                    try {
                                        String login = AppPreferences.getUsername();
                                        String password = AppPreferences.getPassword();
                                        String socialToken = AppPreferences.getFacebookId();
                                        String secondSocialToken = AppPreferences.getGoogleEmail();
                                        String thirdSocialToken = AppPreferences.getInstagramId();
                                        // Stored credentials are tried in a fixed order: password
                                        // first, then the three social tokens, passed to
                                        // loginByType as types 1, 2 and 3. Every branch also needs
                                        // a stored login name; with none, the callback gets false
                                        // directly. The callback finishes the screen whatever the
                                        // result, but an exception thrown here is swallowed and
                                        // the screen stays open.
                                        if (login.length() > 0 && password.length() > 0) {
                                            UserSession.getInstance().login(context, login, password, callback);
                                        } else if (login.length() > 0 && socialToken.length() > 0) {
                                            UserSession.getInstance().loginByType(context, socialToken, 1, callback);
                                        } else if (login.length() > 0 && secondSocialToken.length() > 0) {
                                            UserSession.getInstance().loginByType(context, secondSocialToken, 2, callback);
                                        } else if (login.length() > 0 && thirdSocialToken.length() > 0) {
                                            UserSession.getInstance().loginByType(context, thirdSocialToken, 3, callback);
                                        } else {
                                            callback.onResult(false);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }

                        });
                        t.start();
                    }else{
                        if(!overlayHelper.isShowing()) {
                            overlayHelper.showPlayer(findViewById(R.id.lyRootProfileView), ListProfileActivity.this, new TouchClickListener() {
                                @Override
                                public final void onTouchClick(View v) {
                                    overlayHelper.hidePlayer();
                                }
                            });
                        }
                    }
                }
            });

            LinearLayout cancelBackgroundButton = (LinearLayout) findViewById(R.id.lyDiscardBackground);
            cancelBackgroundButton.setOnTouchListener(new TouchClickListener(){
                @Override
                public final void onTouchClick(View v) {
                    finish();
                }
            });

            // Header images and bio come from the session. The tabs are built on a worker thread
            // that ends by posting ProfileTabsBuilder to the UI thread.
            loadImages();
            updateBio();
            Thread t = new Thread(new Runnable() {
                public void run() {
                    loadTabs(ListProfileActivity.this);
                }
            });
            t.start();

            // The picker's result comes back through onActivityResult, which fills the crop view,
            // or finishes the screen when no bitmap was picked.
            if(takePhotoCamera){
                PhotoPicker.getInstance(this).launchCamera();
            }else{
                PhotoPicker.getInstance(this);
                PhotoPicker.openGallery();
            }

        }else {

            // Public profile branch: toolbar, collapsing header, VIP upsell button, follow,
            // message and menu buttons in both the expanded header and the collapsed title.
            appBar = (AppBarLayout) findViewById(R.id.appbar);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setTitle("");
            backgroundImage = (ImageView) findViewById(R.id.imageBackground);
            titleLayout = findViewById(R.id.lyTittle);
            View followMock = findViewById(R.id.btnFollow);
            View sendMock = findViewById(R.id.btnSendMsg);
            View followMockTitle = findViewById(R.id.btnFollowTittle);
            View sendMockTitle = findViewById(R.id.btnMessageTittle);
            menuButton = (LinearLayout) findViewById(R.id.btnMenuContext);
            titlePhoto = (CircleImageView) findViewById(R.id.userPhotoTittle);
            titleUsername = (TextView) findViewById(R.id.usrnameTittle);
            titleUsername.setText(username);
            followIcon = (TextView) findViewById(R.id.icFollow);
            toolbarBioView = (TextView) findViewById(R.id.userdatabioTittle);
            TextView followTitleIcon = (TextView) findViewById(R.id.icFollowTittle);
            followIcon.setTypeface(FontManager.getInstance().getTypeface(this, 0));
            followTitleIcon.setTypeface(FontManager.getInstance().getTypeface(this, 0));
            sendIcon = (TextView) findViewById(R.id.icSendMsg);
            menuIcon = (TextView) findViewById(R.id.icMenuContext);
            TextView messageTitleIcon = (TextView) findViewById(R.id.icMessageTittle);
            // The app bar stays invisible until profile data is bound. For other users that
            // happens in ProfileHeaderBinder, so a failed fetch leaves it hidden.
            appBar.setVisibility(View.INVISIBLE);

            TextView vipIcon = (TextView) findViewById(R.id.icVip);
            vipIcon.setTypeface(FontManager.getInstance().getTypeface(this, 0));
            vipIcon.setText("\uf181");
            View vipButton = findViewById(R.id.btnVip);

            collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbar);
            coordinator = (CoordinatorLayout) findViewById(R.id.main);

            // The VIP upsell button appears only on the own profile of a non-VIP session and opens
            // SubscriptionActivity; in every other case it is removed with GONE.
            if (isOwnProfile && !UserSession.getInstance().isVip()) {
                if("rk".equalsIgnoreCase("tcms")){
                    vipButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_red_rounded));
                    TextView goVip = (TextView) findViewById(R.id.goVip);
                    SpannableStringBuilder authorText = new SpannableStringBuilder("suscríbete a VOXI");
                    authorText.setSpan(new CustomTypefaceSpan("", FontManager.getInstance().getTypeface(this, 2)), 0, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    authorText.setSpan(new CustomTypefaceSpan("", FontManager.getInstance().getTypeface(this, 1)), 13, 17, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    goVip.setText(authorText);
                }

                vipButton.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        Intent intent = new Intent(activity, SubscriptionActivity.class);
                        activity.startActivity(intent);

                    }
                });
            } else {
                vipButton.setVisibility(View.GONE);
            }

            // The own profile hides the follow, message and menu controls in both header and title
            // and fills the header straight from the session. That lets the offset listener be
            // added and the app bar shown here, instead of waiting for a fetch.
            if (isOwnProfile) {
                followMock.setVisibility(View.GONE);
                sendMock.setVisibility(View.GONE);
                followMockTitle.setVisibility(View.GONE);
                sendMockTitle.setVisibility(View.GONE);
                menuButton.setVisibility(View.GONE);
                followersCountView.setText(ProfileCounts.getInstance().getCount("Followers") + "");
                loadImages();
                updateBio();
                // Runs after updateBio, so the GONE bio layout set by applyExpandedStyle wins over
                // updateBio's setting.
                if(!UserSession.getInstance().isVip()){
                    applyExpandedStyle();
                }
                appBar.addOnOffsetChangedListener(this);
                appBar.setVisibility(View.VISIBLE);

                TextView vipbadge = (TextView) findViewById(R.id.badgeVip);

                if("rk".equalsIgnoreCase("tcms")){
                    vipbadge.setTypeface(FontManager.getInstance().getTypeface(this, 1));
                }

                if(!UserSession.getInstance().isVip()) {
                    vipbadge.setVisibility(View.GONE);
                }

                Thread t = new Thread(new Runnable() {
                    public void run() {
                        loadTabs(ListProfileActivity.this);
                    }
                });
                t.start();
            } else {
                // The first follow state comes from the cached favoriteIds, matched by username.
                // The header button gets a touch listener and the title button a click listener;
                // the follow tasks later clear the touch listener and install click listeners that
                // flip the action.
                if (AppConfig.favoriteIds.contains(username)) {
                    followIcon.setText("\uf109");
                    followTitleIcon.setText("\uf109");
                    followMock.setOnTouchListener(new TouchClickListener(){
                        @Override
                        public final void onTouchClick(View v) {
                            unfollowUser(ListProfileActivity.this);
                        }
                    });
                    followMockTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            unfollowUser(ListProfileActivity.this);
                        }
                    });
                } else {
                    followIcon.setText("\uf10f");
                    followTitleIcon.setText("\uf10f");
                    followMock.setOnTouchListener(new TouchClickListener(){
                        @Override
                        public final void onTouchClick(View v) {
                            followUser(ListProfileActivity.this);
                        }
                    });
                    followMockTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            followUser(ListProfileActivity.this);
                        }
                    });
                }
                sendIcon.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
                sendIcon.setText("\uf1f0");
                messageTitleIcon.setTypeface(FontManager.getInstance().getTypeface(this, 0));
                messageTitleIcon.setText("\uf247");
                menuIcon.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
                menuIcon.setText("\uf1d9");
                sendMock.setOnTouchListener(new TouchClickListener(){
                    @Override
                    public final void onTouchClick(View v) {
                        Intent intent = new Intent(activity, DirectMessageActivity.class);
                        intent.putExtra("userFromId",userId);
                        intent.putExtra("userFromName",username);
                        activity.startActivity(intent);
                    }
                });
                sendMockTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        Intent intent = new Intent(activity, DirectMessageActivity.class);
                        intent.putExtra("userFromId",userId);
                        intent.putExtra("userFromName",username);
                        activity.startActivity(intent);
                    }
                });
                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View v) {
                        // The guard is set before the popup exists, so a second tap while the
                        // block lookup is still running does nothing.
                        if(!menuShowing) {
                            menuShowing = true;
                            menuPopup = new PopupMenu(ListProfileActivity.this, v);
                            Thread t = new Thread(new Runnable() {
                                public void run() {
                                    // The worker thread is needed because blockUser is a network
                                    // call. inflate and show are posted back to the UI thread.
                                    if(!isFinishing()) {
                                        menuPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                            @Override
                                            public boolean onMenuItemClick(MenuItem item) {
                                                final RedKaraokeWebService webservice = new RedKaraokeWebService();
                                                // Block and unblock send the change on a fresh
                                                // thread and ignore its result. Each tap builds a
                                                // new PopupMenu, so the next opening asks blockUser
                                                // again and inflates the matching menu.
                                                switch (item.getItemId()) {
                                                    case R.id.mblock:
                                                        new Thread(new Runnable() {
                                                            public void run() {
                                                                webservice.blockUserOption(profileData.getUser().getUserId(), true);
                                                            }
                                                        }).start();
                                                        break;

                                                    case R.id.munblock:
                                                        new Thread(new Runnable() {
                                                            public void run() {
                                                                webservice.blockUserOption(profileData.getUser().getUserId(), false);
                                                            }
                                                        }).start();
                                                        break;

                                                    // Share sends a plain-text profile link, built from
                                                    // the sanitized username, through the system
                                                    // chooser.
                                                    case R.id.mshare:

                                                        Intent sendIntent = new Intent();
                                                        sendIntent.setAction(Intent.ACTION_SEND);
                                                        String url = "https://www.singalong.example/profile/" + RedKaraokeWebService.sanitizeUrl(username) ;
                                                        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                                                        sendIntent.setType("text/plain");
                                                        startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
                                                        break;

                                                    default:
                                                        break;
                                                }

                                                return true;
                                            }
                                        });
                                        menuPopup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                                            @Override
                                            public void onDismiss(PopupMenu menu) {
                                                menuShowing = false;
                                            }
                                        });

                                        // blockUser runs here on the worker thread: true inflates
                                        // the unblock menu, false the block menu, and both are
                                        // inflated and shown on the UI thread. It reads
                                        // profileData, which only ProfileLoader sets.
                                        if (new RedKaraokeWebService().blockUser(profileData.getUser().getUserId())) {
                                            runOnUiThread(new Runnable() {
                                                public final void run() {
                                                    menuPopup.inflate(R.menu.menu_profile_unblock);
                                                    menuPopup.show();
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                public final void run() {
                                                    menuPopup.inflate(R.menu.menu_profile_block);
                                                    menuPopup.show();
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                            t.start();
                        }
                    }
                });

                // ProfileLoader fetches the other user off the UI thread, sets profileData, userId
                // and profileToken, posts ProfileHeaderBinder and then calls loadTabs.
                Thread t = new Thread(new ProfileLoader(this));
                t.start();
            }
        }
        AnalyticsTracker.trackScreen("[PFX]mykaraoke[SFX]", this);
    }

    /**
     * Always uses the logged-in session's pictures. Views for another user's profile are
     * overwritten later by ProfileHeaderBinder.
     */
    private void loadImages() {
        // Without a session profile or picture URL, both avatars get the placeholder bitmap
        // instead.
        if (UserSession.getInstance().getUserProfile() != null && UserSession.getInstance().getPictureUrl() != null) {

            Uri profileImageUri = Uri.parse(UserSession.getInstance().getPictureUrl());
            com.squareup.picasso.Picasso.with(this).load(profileImageUri)
                    .into(userPhoto);

            // titlePhoto and backgroundImage are looked up only in the public branch, so in the
            // preview layout they are null and skipped.
            if(titlePhoto != null) {
                com.squareup.picasso.Picasso.with(this).load(profileImageUri)
                        .into(titlePhoto);
            }

        } else {
            userPhoto.setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.placeholder)).getBitmap());
            if(titlePhoto != null) {
                titlePhoto.setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.placeholder)).getBitmap());
            }
        }

        // The custom background loads only for a VIP session, with the default VIP image shown
        // until it arrives.
        if(backgroundImage != null && UserSession.getInstance().isVip()){
            Uri profileImageUri = Uri.parse(UserSession.getInstance().getBackgroundUrl());
            com.squareup.picasso.Picasso.with(this).load(profileImageUri)
                    .placeholder(R.drawable.profile_vip_bg)
                    .into(backgroundImage);
        }
    }

    /**
     * Fills the location line and bio text from the session, and does nothing when the session has
     * no profile.
     */
    private void updateBio(){
        if (UserSession.getInstance().getUserProfile() != null) {
            TextView bioView = (TextView) findViewById(R.id.userdatabio);
            bioView.setText(UserSession.getInstance().getGenderLocation(this));
            if (toolbarBioView != null) {
                toolbarBioView.setText(UserSession.getInstance().getGenderLocation(this));
            }
            TextView bioTextView = (TextView) findViewById(R.id.userdatabioText);
            // The bio is HTML-unescaped, then Java-unescaped, then given emoji spans. An empty bio
            // hides its layout with INVISIBLE, which keeps its space in the layout.
            if (UserSession.getInstance().getBio().length() > 0) {
                bioTextView.setText(EmojiSpanUtils.applyEmojiSpans(new StringUnescaper().unescapeJava(StringUtils.unescapeHtml(UserSession.getInstance().getBio())), ListProfileActivity.this.activity));
            } else {
                bioLayout.setVisibility(View.INVISIBLE);
            }
            // The toolbar line ends up with the same gender and location text as the header line,
            // overwriting the identical value set above.
            if(toolbarBioView != null) {
                toolbarBioView.setText(bioView.getText().toString());
            }
        }
    }

    /**
     * Switches the header to the compact non-VIP look. It hides both VIP badges and the bio
     * layout, shrinks the expanded toolbar area to 10 pixels and paints the photo area light grey.
     * The avatar is pinned to the bottom of that area, the info block is centered to its right,
     * and texts and icons turn white. It reads titlePhoto, followIcon and sendIcon, which exist
     * only in the public layout, so it must not run in the preview.
     */
    final void applyExpandedStyle() {
        TextView vipbadge = (TextView) findViewById(R.id.badgeVip);
        vipbadge.setVisibility(View.GONE);
        RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.lyToolbarExpanded);
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height = 10;
        toolbar.setLayoutParams(params);

        usernameView.setTextColor(this.getResources().getColor(R.color.white));
        followersCountView.setTextColor(this.getResources().getColor(R.color.white));
        followersCountView.setTextSize(18);

        RelativeLayout layoutInfoLayout = (RelativeLayout) findViewById(R.id.lyPhotoUserInfo);
        ViewGroup.LayoutParams paramsInfo = layoutInfoLayout.getLayoutParams();
        paramsInfo.height = (int) getResources().getDimension(R.dimen.s150dp);
        layoutInfoLayout.setLayoutParams(paramsInfo);
        layoutInfoLayout.setBackgroundColor(this.getResources().getColor(R.color.light_grey));
        RelativeLayout.LayoutParams userPhotoParams = (RelativeLayout.LayoutParams) userPhoto.getLayoutParams();
        userPhotoParams.topMargin = 0;
        userPhotoParams.bottomMargin = (int) getResources().getDimension(R.dimen.s20dp);
        userPhotoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        userPhoto.setLayoutParams(userPhotoParams);
        userPhoto.setBorderColor(this.getResources().getColor(R.color.white));
        titlePhoto.setBorderColor(this.getResources().getColor(R.color.white));

        RelativeLayout infoLayout = (RelativeLayout) findViewById(R.id.lyInfoProfile);
        RelativeLayout.LayoutParams infoPhotoParams = (RelativeLayout.LayoutParams) infoLayout.getLayoutParams();
        infoPhotoParams.topMargin = 0;
        infoPhotoParams.addRule(RelativeLayout.RIGHT_OF, userPhoto.getId());
        infoPhotoParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        infoLayout.setLayoutParams(infoPhotoParams);
        TextView tv = (TextView) findViewById(R.id.tvFollowers);
        tv.setTextColor(this.getResources().getColor(R.color.white));

        collapsingToolbar.setContentScrimColor(this.getResources().getColor(R.color.light_grey));

        findViewById(R.id.badgeVipTittle).setVisibility(View.GONE);
        bioView.setTextColor(this.getResources().getColor(R.color.white));
        followIcon.setTextColor(this.getResources().getColor(R.color.white));
        sendIcon.setTextColor(this.getResources().getColor(R.color.white));

        bioLayout.setVisibility(View.GONE);
    }

    /**
     * Uploads the cropped image as the profile background in one multipart POST and returns true
     * only when the response contains "OK". It blocks on network I/O, so it is meant for a worker
     * thread, and it touches the dialog only through runOnUiThread. Each return path hides the
     * loading dialog first.
     */
    public boolean uploadBackground() {

        // Creates a dialog when the field is null, so LoadingDialogShower has one to show.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.string.loading);
        }

        runOnUiThread(new LoadingDialogShower(this));

        StringBuffer strURL = new StringBuffer("https://www.singalong.example/api/up_profile_backgroundpic_from_iphone.php?");

        try {
            // Query values are concatenated raw. The whole URL is encoded afterwards by sanitizeUrl.
            strURL.append("geo=" + AppConfig.searchQuery);
            strURL.append("&locale=" + Locale.getDefault().getLanguage());
            strURL.append("&v=217");

            // Device model and name are added only when they are not empty.
            if(!AppConfig.deviceModel.equals("")){
                strURL.append("&pl="+ AppConfig.deviceModel);
            }

            if(!AppConfig.deviceName.equals("")){
                strURL.append("&pg="+ AppConfig.deviceName);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        // The URL is sanitized and signed before time and sesion are appended, so those two
        // parameters are not part of the signed string.
        String stringurl = RedKaraokeWebService.sanitizeUrl(strURL.toString());
        String sesion = RedKaraokeWebService.signUrl(stringurl);
        stringurl = stringurl + "&time=" + AppConfig.songId + "&sesion=" + sesion;

        try {
            HttpsURLConnection conn = net.secure.client.HttpsConnector.open(stringurl);

            Log.d("S&R", "PETICION SERVIDOR");
            Map<String, String> paramsPost = new LinkedHashMap<String, String>();


            // saveTempBitmap returns null only when the temp file can't be created; in that case
            // nothing is sent and the method returns false.
            File fichero = saveTempBitmap(cropView.f());

            if (fichero != null) {
                Log.d("S&R", "ss " + UserSession.getInstance().getUserId());
                // The only form field is ss, the session user id, written after the file part.
                paramsPost.put("ss", UserSession.getInstance().getUserId());

                // Redirects are not followed. Chunked streaming with -1 uses the connection's
                // default chunk size, so the body is sent without a preset length.
                conn.setDoOutput(true);
                conn.setInstanceFollowRedirects(false);
                conn.setRequestMethod("POST");

                conn.setRequestProperty("Connection", "Keep-Alive");

                conn.setRequestProperty("ENCTYPE", "multipart/form-data");

                conn.setRequestProperty(
                        "Content-Type", "multipart/form-data; boundary=" + "RQdzAAihJq7Xp1kjraqf");

                conn.setUseCaches(false);

                conn.setChunkedStreamingMode(-1);

                DataOutputStream dos = new DataOutputStream(
                        conn.getOutputStream());

                // Body order: boundary line, file part headers, blank line, file bytes, CRLF and
                // boundary line, then one part for each paramsPost entry, each closed by another
                // boundary line.
                dos.writeBytes("--" + "RQdzAAihJq7Xp1kjraqf" + "\r\n");

                // packetSize equals the file length, so chunkSize is 1 and the loop below reads
                // the whole file into one buffer. A 300,000-byte image gives one pass with a
                // 300,000-byte array.
                long totalSize = fichero.length();
                long packetSize = totalSize;
                long chunkSize = fichero.length() / packetSize;

                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(
                        fichero));

                String header = "Content-Disposition: form-data; " + "name=\"" + "f"
                        + "\";filename=\"" + fichero.getName() + "\"" + "\r\n";

                // The content type is guessed from the temp file's name.
                header += "Content-Type: " + URLConnection.guessContentTypeFromName(fichero.getName()) + "\r\n";
                header += "Content-Transfer-Encoding: binary\r\n";

                dos.writeBytes(header);
                dos.writeBytes("\r\n");

                for (int i = 0; i < chunkSize; i++) {

                    byte[] buffer = new byte[(int) packetSize];

                    Log.d("UPLOAD", "upload " + i);
                    int count = bis.read(buffer);
                    if (count == -1){
                        break;
                    }else{
                        dos.write(buffer, 0, buffer.length);
                    }
                }

                dos.writeBytes("\r\n");
                dos.writeBytes("--" + "RQdzAAihJq7Xp1kjraqf" + "\r\n");

                bis.close();

                for (Map.Entry<String, String> entry : paramsPost.entrySet()) {

                    dos.writeBytes("Content-Disposition: form-data; name=\""
                            + entry.getKey() + "\"\r\n");
                    dos.writeBytes("Content-Type: text/plain;charset=UTF-8" + "\r\n");
                    // The length written is the value's character count; for ss that is the length
                    // of the user id string.
                    dos.writeBytes("Content-Length: "
                            + entry.getValue().toString().length() + "\r\n");
                    dos.writeBytes("\r\n");
                    dos.writeBytes(entry.getValue() + "\r\n");
                    dos.writeBytes("--" + "RQdzAAihJq7Xp1kjraqf" + "\r\n");

                }
                dos.flush();
                dos.close();

                // Reading the response completes the request; the body is then read as one string.
                InputStream is = conn.getInputStream();
                SharedPreferences shaPre = this.getSharedPreferences("SFTBLT.CFG",
                        Context.MODE_PRIVATE);
                PreferencesWrapper settings = new PreferencesWrapper(this, shaPre);

                String strResponse = RedKaraokeWebService.readStream(is);

                Log.d("S&R", "strResponse " + strResponse);

                // Any response containing "OK" counts as success, and only then is the temp file
                // deleted.
                if (strResponse.contains("OK")) {

                    if(fichero != null && fichero.exists()){
                        fichero.delete();
                    }

                    hideLoading();
                    return true;
                }

            }

        } catch (IOException e) {
            // IOExceptions are logged to Crashlytics and reported as false.
            hideLoading();
            Crashlytics.logException(e);
            return false;
        }
        hideLoading();
        return false;
    }

    /**
     * Posts the dismissal to the UI thread, so worker threads such as ProfileLoader and
     * uploadBackground can call it; it is skipped while the activity is finishing.
     */
    void hideLoading(){
        runOnUiThread(new Runnable() {
            public void run() {
                if (!isFinishing() && loadingDialog != null) {
                    loadingDialog.dismissDialog();
                }
            }
        });
    }

    /**
     * Writes the bitmap as PNG at quality 100 to a new temp file that everyone may read, write and
     * execute, and returns that file. It returns null only when createTempFile throws. A failure
     * while compressing is printed, and the partly written file is still returned. The stream is
     * closed in finally on both paths.
     */
    private static File saveTempBitmap(Bitmap bitmap) {

        File file = null;

        FileOutputStream out = null;

        try {
            file = File.createTempFile("rk_image",".jpg");
            file.setWritable(true, false);
            file.setExecutable(true, false);
            file.setReadable(true,false);

            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file;
    }

    // Builds the profile tabs; runs on a background thread
    static void loadTabs(ListProfileActivity activity) {
        // Fragments are created here on the worker thread but attached to the pager only on the UI
        // thread by ProfileTabsBuilder.
        FollowerFragment followerFragment = FollowerFragment.newInstance(activity.username);
        FollowingFragment followingFragment = FollowingFragment.newInstance(activity.username);
        OpenDuetFragment openDuetFragment = OpenDuetFragment.newInstance(activity.userId, activity.username);
        ListCommentsFragment commentsFragment = ListCommentsFragment.newInstance(activity.userId, activity.username);
        ProfileScoringFragment scoringFragment = ProfileScoringFragment.newInstance(activity.userId);

        // The own profile searches with the session's site URL, another user with profileToken.
        // ProfileLoader sets profileToken before it calls this method.
        String urlWebService = "";
        if (activity.isOwnProfile) {
            urlWebService = UserSession.getInstance().getSiteUrl();
        } else {
            urlWebService = activity.profileToken;
        }
        try {
            // The username is URL-encoded before "&exact=1" is appended, so "ana maria" is sent as
            // "ana+maria&exact=1". The search result is not used here, and an encoding failure
            // only prints a trace.
            RedKaraokeWebService.searchRecordings(URLEncoder.encode(activity.username, "UTF-8") + "&exact=1", urlWebService);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }

        // Local recordings are listed only on the own profile, still on this worker thread.
        if (activity.isOwnProfile) {
            new LocalRecordingManager(activity.activity).listRecordings();
        }
        activity.activity.runOnUiThread(new ProfileTabsBuilder(activity, commentsFragment, openDuetFragment,
                followerFragment, followingFragment, scoringFragment));
    }

    /**
     * The follow count and cache are updated immediately. The icon flips before the server call,
     * and the server result is not checked. followActionRunning stops repeated taps until
     * ProfileUnfollowTask resets it.
     */
    static void unfollowUser(ListProfileActivity activity) {
        if(!activity.followActionRunning) {
            activity.followActionRunning = true;
            ProfileCache.getInstance().setFollowing(null);
            ProfileCounts.getInstance().decrement("Followings");
            // A new loading dialog replaces the field, so onPause and ProfileUnfollowTask dismiss
            // this one.
            activity.loadingDialog = new LoadingDialog(activity.activity, R.string.loading);
            if(!activity.activity.isFinishing()) {
                activity.loadingDialog.show();
            }
            // Icons are looked up by id, so both the header icon and the collapsed-title icon
            // flip.
            TextView followIcon = (TextView) activity.findViewById(R.id.icFollow);
            TextView followTitleIcon = (TextView) activity.findViewById(R.id.icFollowTittle);
            followIcon.setText("\uf10f");
            followTitleIcon.setText("\uf10f");
            Thread t = new Thread(new ProfileUnfollowTask(activity));
            t.start();
        }
    }

    /**
     * Follows the viewed user unless a follow action is already running. It raises the Followings
     * count and clears the cached following list. For a logged-in session it then shows a loading
     * dialog, sets both icons to the glyph onCreate uses for a followed user, and starts
     * ProfileFollowTask. Without a session profile it shows the not-logged-in overlay instead,
     * whose buttons hide the overlay or open LoginActivity.
     */
    static void followUser(ListProfileActivity activity) {
        if(!activity.followActionRunning) {
            activity.followActionRunning = true;
            ProfileCounts.getInstance().increment("Followings");
            ProfileCache.getInstance().setFollowing(null);
            if(UserSession.getInstance().getUserProfile() != null){
                activity.loadingDialog = new LoadingDialog(activity.activity, R.string.loading);
                if(!activity.activity.isFinishing()) {
                    activity.loadingDialog.show();
                }
                TextView followIcon = (TextView) activity.findViewById(R.id.icFollow);
                TextView followTitleIcon = (TextView) activity.findViewById(R.id.icFollowTittle);
                followIcon.setText("\uf109");
                followTitleIcon.setText("\uf109");
                Thread t = new Thread(new ProfileFollowTask(activity));
                t.start();
            }
            else {
                activity.loginDialog = new Dialog(activity.activity.getLayoutInflater().getContext());
                activity.loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                activity.loginDialog.setContentView(R.layout.notlogged_overlay);
                activity.loginDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView cancelButton = (TextView) activity.loginDialog.findViewById(R.id.btnOk);
                cancelButton.setOnClickListener(new LoginDialogCancelListener(activity));
                TextView loginButton = (TextView) activity.loginDialog.findViewById(R.id.btnLogin);
                loginButton.setOnClickListener(new LoginDialogLoginListener(activity));
                if(!activity.activity.isFinishing()) {
                    activity.loginDialog.show();
                }
            }
        }
    }

    /**
     * Clears the follow guard so the next tap is accepted. Both follow tasks call it on the UI
     * thread and ignore the returned false.
     */
    static boolean resetFollowAction(ListProfileActivity activity) {
        activity.followActionRunning = false;
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(useExitTransition){
            overridePendingTransition(R.transition.no_transition, R.transition.down_transition);
        }
    }

    /**
     * Dismisses the loading and login dialogs when the screen leaves the foreground; only the
     * dialog the loadingDialog field holds last is dismissed.
     */
    @Override
    public void onPause() {
        super.onPause();

        if(loadingDialog != null){
            loadingDialog.dismissDialog();
        }
        if(loginDialog != null){
            loginDialog.dismiss();
        }

    }


    /**
     * Expands the app bar on each configuration change before passing the change on, so the header
     * restarts from its expanded layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (appBar != null) {
            appBar.setExpanded(true);
        }
        int orientation = getResources().getConfiguration().orientation;

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // percentage runs from 0 when fully expanded to 1 when fully collapsed. For example,
        // offset -300 with a scroll range of 600 gives 0.5.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(offset) / (float) maxScroll;
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        // The scroll flags are cleared and then set again: one set when fully collapsed and
        // another otherwise, so the app bar's scroll behavior changes at the collapsed end.
        if (percentage == 1f) {
            params.setScrollFlags(0);
            params.setScrollFlags(11);
        } else {
            params.setScrollFlags(0);
            params.setScrollFlags(7);
        }

        if (percentage != this.lastOffset) {
            this.lastOffset = percentage;
            // The ratio is computed once, on the first frame that passes the check above, from the
            // layout sizes at that moment.
            if (this.collapseRatio == 0) {
                int heightView = collapsingToolbar.getHeight();

                // For a VIP profile, own or fetched, the ratio is where the avatar's travel meets
                // the title avatar. It is (H - (titleCenter + gapBelowAvatar) + 20) / H. With H =
                // 600, title avatar center 40 and avatar bottom at 500 (gap 100), that is (600 -
                // 140 + 20) / 600 = 0.8. Non-VIP profiles use 1, so the swap happens only at full
                // collapse.
                if (UserSession.getInstance().isVip() && this.userId.equalsIgnoreCase(UserSession.getInstance().getUserProfile().strUserProfileID)) {
                    float ubicationFinalToolbarAvatar = titlePhoto.getY() + (titlePhoto.getHeight() / 2);
                    float ubicationInicilToolbarAvatar = collapsingToolbar.getHeight() - (userPhoto.getY() + userPhoto.getHeight());
                    this.collapseRatio = (collapsingToolbar.getHeight() - (ubicationFinalToolbarAvatar + ubicationInicilToolbarAvatar) + 20) * 100 / heightView / 100;
                } else if(profileData == null || !profileData.getUser().isVip()){
                    this.collapseRatio = 1f;
                } else {
                    float ubicationFinalToolbarAvatar = titlePhoto.getY() + (titlePhoto.getHeight() / 2);
                    float ubicationInicilToolbarAvatar = collapsingToolbar.getHeight() - (userPhoto.getY() + userPhoto.getHeight());
                    this.collapseRatio = (collapsingToolbar.getHeight() - (ubicationFinalToolbarAvatar + ubicationInicilToolbarAvatar) + 20) * 100 / heightView / 100;
                }

                // The scrim shows once the visible height drops below H * (1 - ratio); with H =
                // 600 and ratio 0.8, that is 120 pixels.
                collapsingToolbar.setScrimVisibleHeightTrigger((int) (collapsingToolbar.getHeight() * (1 - (this.collapseRatio))));
            }

            Log.d("PERCENTAGE ", this.collapseRatio + "");

            // A value of 0 means not yet captured. These reads take the expanded layout because
            // the first call happens before any resize below.
            if (avatarHeight == 0) {
                avatarHeight = userPhoto.getLayoutParams().height;
            }
            RelativeLayout.LayoutParams paramsUserPhoto = (RelativeLayout.LayoutParams) userPhoto.getLayoutParams();
            if (avatarLeftMargin == 0) {
                this.avatarLeftMargin = paramsUserPhoto.leftMargin;
            }
            if (avatarBottomMargin == 0) {
                this.avatarBottomMargin = paramsUserPhoto.bottomMargin;
            }
            float avatarTopMargin = 15;

            float endAvatarSize = titlePhoto.getHeight();

            // Progress scaled so it reaches 1 at the ratio instead of at full collapse. With ratio
            // 0.8 and percentage 0.4 it is 0.5; past the ratio it stays capped at 1.
            float percentageWithOffset = ((1 / collapseRatio) * percentage);
            if (percentageWithOffset > 1) {
                percentageWithOffset = 1;
            }

            Log.d("PERCENTAGE ", "percentage: " + percentage + " percentWithOffset: " + percentageWithOffset);

            int[] location = new int[2];
            titlePhoto.getLocationOnScreen(location);
            int leftPosition = location[0];

            // The left margin moves linearly toward the title avatar's screen x and never passes
            // it.
            float margenLeftDiferencial = (this.avatarLeftMargin - leftPosition) * percentageWithOffset;
            // The size shrinks linearly from the expanded height and reaches the title avatar's
            // height at the ratio. With 200 to 80 pixels and ratio 0.8, the step is 150 per unit,
            // so at percentage 0.4 the avatar is 200 - 60 = 140.
            float tamañoDiferencial = (avatarHeight - endAvatarSize) / this.collapseRatio;
            tamañoDiferencial = (-tamañoDiferencial) * percentage;
            int newAvatarSize = (int) ((avatarHeight) + tamañoDiferencial);
            int newLeft = (int) (this.avatarLeftMargin - margenLeftDiferencial);
            paramsUserPhoto.leftMargin = (newLeft > leftPosition) ? leftPosition : newLeft;
            // The bottom margin moves from its expanded value toward 15 pixels along the scaled
            // progress.
            float margenBottonsDiferencial = this.avatarBottomMargin - (percentageWithOffset * (this.avatarBottomMargin - avatarTopMargin));
            paramsUserPhoto.bottomMargin = (int) margenBottonsDiferencial;

            Log.d("PERCENTAGE ", "Resultado: " + newAvatarSize + " Percentage: " + percentage + " H: " + avatarHeight + " h: " + endAvatarSize);

            // The size is applied only while it isn't below the title avatar's width, so the big
            // avatar never shrinks past the small one.
            if (newAvatarSize >= titlePhoto.getLayoutParams().width) {
                paramsUserPhoto.height = newAvatarSize;
                paramsUserPhoto.width = newAvatarSize;
            }

            userPhoto.setLayoutParams(paramsUserPhoto);

            // At or beyond the ratio the big avatar and info block hide and the toolbar title
            // layout shows; below it the reverse.
            if (percentage >= collapseRatio) {
                userPhoto.setVisibility(View.INVISIBLE);
                infoLayout.setVisibility(View.INVISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
            } else {
                userPhoto.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.INVISIBLE);
            }

            // Fade and shrink factor percentage * (1 + ratio). With ratio 1 and percentage 0.25 it
            // is 0.5, so the counters row is at half height and half opacity and vanishes at
            // percentage 0.5. The computed height is clamped to the range 0 to the expanded
            // height.
            float alphaMultiplier = percentage + (this.collapseRatio * percentage);
            ViewGroup.LayoutParams countersParams = countersLayout.getLayoutParams();
            if (countersHeight == 0) {
                countersHeight = countersLayout.getHeight();
            }
            int newCountersSeight = (int) (countersHeight - (countersHeight * (alphaMultiplier)));
            if (newCountersSeight > countersHeight) {
                newCountersSeight = countersHeight;
            }

            countersParams.height = newCountersSeight < 0 ? 0 : newCountersSeight;
            countersLayout.setLayoutParams(countersParams);
            bioLayout.setAlpha(1 - alphaMultiplier);
            countersLayout.setAlpha(1 - alphaMultiplier);

            // getTextSize returns pixels, so the expanded size is stored in pixels and converted
            // by DisplayUtils.pxToDp before setTextSize, whose float form takes scaled units.
            if (nameTextSize == 0) {
                nameTextSize = usernameView.getTextSize();
            }
            // The name size shrinks linearly toward the title text size, reaches it at the ratio,
            // and is clamped there.
            float diffText = (nameTextSize - titleUsername.getTextSize()) / this.collapseRatio;
            diffText = (-diffText) * percentage;
            float resultSize = (nameTextSize + diffText);
            if (resultSize < titleUsername.getTextSize()) {
                resultSize = titleUsername.getTextSize();
            }
            usernameView.setTextSize(DisplayUtils.pxToDp(resultSize, this));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Portrait is locked before the picker's result is handled; onDestroy resets the
        // orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        PhotoPicker.getInstance(this).onActivityResult(requestCode, data);
        // Without a bitmap, as after a cancelled pick, the screen closes because there is nothing
        // to crop.
        if(PhotoPicker.getInstance(this).getBitmap() == null){
            finish();
        }else {
            PhotoPicker.getInstance(this).displayBitmapWithCrop(cropView, cropView);
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Removes the picker's image file and unlocks the orientation; an exception from the
        // orientation reset is swallowed.
        PhotoPicker.getInstance(this).clearImageFile();
        try{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }catch(Exception e){

        }
    }
}
