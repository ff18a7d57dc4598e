/*
 * Shows a user's profile screen: a collapsing header with photo, name, bio and counters, plus a
 * tab pager that lives in the host activity's layout. onCreateView decides whose profile is shown
 * and binds the views. onViewCreated builds the tab titles with counts and attaches the pager and
 * tabs found in the activity. onResume restyles the header for non-VIP users, wires the click
 * handlers, fills in text and photos, and registers this fragment with ProfileCounts until onPause
 * clears it. onOffsetChanged animates the header between its expanded and collapsed title row, and
 * onConfigurationChanged swaps between the collapsing toolbar and a fixed landscape toolbar.
 */
package com.telmenia.redkaraoke.singrecord.profile;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telmenia.redkaraoke.ChangePerfilActivity;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.TitleProvider;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.home.HomeSongMarker;
import com.telmenia.redkaraoke.singrecord.home.HomeTabStyler;
import com.telmenia.redkaraoke.singrecord.subscriptions.SubscriptionActivity;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.DisplayUtils;
import com.telmenia.redkaraoke.singrecord.uiUtils.EmojiSpanUtils;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.redkaraoke.singrecord.util.PhotoPicker;
import com.telmenia.redkaraoke.singrecord.util.StringUnescaper;
import com.telmenia.redkaraoke.singrecord.util.StringUtils;
import com.telmenia.redkaraoke.singrecord.util.UserSession;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ListProfileFragment extends Fragment implements AppBarLayout.OnOffsetChangedListener, TitleProvider, HomeSongMarker{

    /**
     * Keys passed to ProfileCounts.getCount, in the same order as tabTitleIds so index i names one
     * tab in both arrays. "Recodings" is spelled as it stands because the same key is read again
     * for the recordings counter. "Scoring" is the last entry and is left out whenever
     * App.isTcms() is false.
     */
    public static final String tabKeys[] = new String[] {
            "Comments",
            "Recodings",
            "LocalRecordings",
            "OpenDuets",
            "Followers",
            "Followings",
            "Scoring"
    };

    /**
     * String resources for the tab labels, parallel to tabKeys; each label is rendered as title
     * plus count, so a followers count of 12 gives the followers title followed by " (12)".
     */
    public static final int tabTitleIds[] = new int[] {
            R.string.comments,
            R.string.recordings,
            R.string.privado,
            R.string.openrecordings,
            R.string.followers,
            R.string.following,
            R.string.scoring
    };

    /**
     * Name shown in the header, the title row and the landscape toolbar, and passed to the pager
     * adapter; it comes from the intent extra or from the session.
     */
    private String username;
    /**
     * True when the intent has no "username" extra or that extra matches the session user; only
     * then are the session's photo and background loaded into the header.
     */
    private boolean isOwnProfile;
    private TextView followersCountView;
    private TextView followingsCountView;
    private TextView recordingsCountView;
    private TextView editIconView;
    private TextView changeBackgroundIconView;
    private ViewGroup rootView;
    private TextView landscapeBackgroundIconView;
    private LinearLayout landscapeBackgroundLayout;
    private TextView landscapeEditIconView;
    private RelativeLayout toolbarLayout;
    private RelativeLayout expandedToolbar;
    private CircleImageView userPhotoView;
    private ImageView backgroundImageView;
    private TextView usernameView;
    private TextView bioView;
    private TextView bioTitleView;
    private TextView bioTextView;
    private TextView titleUsernameView;
    private CircleImageView titlePhotoView;
    private RelativeLayout titleLayout;
    private AppBarLayout appBar;
    private CollapsingToolbarLayout collapsingToolbar;
    private CircleImageView landscapePhotoView;
    private TextView landscapeUsernameView;
    private TextView landscapeBioView;
    private RelativeLayout landscapeToolbar;
    private View changeBackgroundLayout;
    private LinearLayout editProfileLayout;
    private RelativeLayout infoLayout;
    private LinearLayout countersLayout;
    /**
     * Original username text size in pixels, read on the first offset change; 0 means it has not
     * been read yet.
     */
    private float usernameTextSize;
    /**
     * Original photo height, photoLeftMargin and photoBottomMargin are captured once from the
     * photo's layout params so the animation always interpolates from the expanded values; a
     * captured value of 0 is read again on the next change.
     */
    private int photoHeight;
    private int photoLeftMargin;
    private int photoBottomMargin;
    /**
     * Expanded height of the counters row, captured on the first offset change while the row still
     * has its full height.
     */
    private int countersHeight;
    private Toolbar toolbar;
    private TextView vipIconView;
    private String userBio;
    private TextView drawerIconView;
    private ViewPager mainPager;
    /**
     * Holds this fragment so the anonymous VIP click listener can call startActivity on it.
     */
    private ListProfileFragment profileFragment;
    private int fragmentCode;
    private Dialog dialog;
    private String userKey;
    private String userId;
    private LinearLayout bioLayout;
    /**
     * Collapse fraction handled by the last onOffsetChanged call; an equal fraction skips all the
     * layout work.
     */
    private float lastOffsetRatio;
    /**
     * Collapse fraction at which the title row replaces the large photo; 0 means it has not been
     * computed yet, and it is computed only once per instance.
     */
    private float offsetRatio = 0;
    private ArrayList<String> tabTitles = new ArrayList<>();
    private FragmentProfilePagerAdapter pagerAdapter;
    private TextView levelView;
    private TextView levelNameView;
    private boolean initialized = false;
    private boolean active = true;
    private View editProfileLandscapeView;
    private TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.my_profile_public_frament, container, false);
        profileFragment = this;
        fragmentCode = 5;
        Intent i = getActivity().getIntent();
        // A missing extra and the session user's own name both lead to the own-profile case; any
        // other name shows that user's profile.
        if(i.getStringExtra("username") == null || UserSession.getInstance().isCurrentUserName(
                i.getStringExtra("username")))
        {
            username = UserSession.getInstance().getUserName();
            isOwnProfile = true;
        }
        else
        {
            username = i.getStringExtra("username");
            isOwnProfile = false;
        }
        // userId is always the session user's id, whichever profile is shown; it is what the pager
        // adapter receives.
        userId = UserSession.getInstance().getUserId();
        vipIconView = (TextView) rootView.findViewById(R.id.icVip);
        usernameView = (TextView) rootView.findViewById(R.id.username);
        View btnVip =  rootView.findViewById(R.id.btnVip);
        // Non-VIP users see the subscription button, and the username gets typeface index 3
        // instead of index 2.
        if(!UserSession.getInstance().isVip()) {
            btnVip.setVisibility(View.VISIBLE);
            btnVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SubscriptionActivity.class);

                    profileFragment.startActivity(intent);
                }
            });
            usernameView.setTypeface(FontManager.getInstance().getTypeface(getActivity(), 3));
        }
        else
        {
            btnVip.setVisibility(View.GONE);
            usernameView.setTypeface(FontManager.getInstance().getTypeface(getActivity(), 2));
        }
        drawerIconView = (TextView) rootView.findViewById(R.id.icLeftLandscape);
        landscapePhotoView = (CircleImageView) rootView.findViewById(R.id.userPhotoTittleLandscape);
        landscapeUsernameView = (TextView) rootView.findViewById(R.id.usrnameTittleLandscape);
        landscapeBioView = (TextView) rootView.findViewById(R.id.userdatabioTittleLandscape);
        landscapeBackgroundIconView = (TextView) rootView.findViewById(R.id.icChangeBackgroundLandscape);
        landscapeBackgroundLayout = (LinearLayout) rootView.findViewById(R.id.lyChangeBackgroundLandscape);
        editProfileLandscapeView = rootView.findViewById(R.id.editProfileLandscape);
        landscapeEditIconView = (TextView) rootView.findViewById(R.id.icEditLandscape);
        // The pager here and the tabs in onViewCreated are looked up in the activity's layout, not
        // in rootView, so they are shared with whatever else the activity hosts.
        mainPager = (ViewPager) getActivity().findViewById(R.id.main_pager);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        editProfileLayout = (LinearLayout) rootView.findViewById(R.id.editProfile);
        titleUsernameView = (TextView) rootView.findViewById(R.id.usrnameTittle);
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.lyTittle);
        appBar = (AppBarLayout) rootView.findViewById(R.id.appbar);
        userPhotoView = (CircleImageView) rootView.findViewById(R.id.userPhoto);
        titlePhotoView = (CircleImageView) rootView.findViewById(R.id.userPhotoTittle);
        backgroundImageView = (ImageView) rootView.findViewById(R.id.imageBackground);
        infoLayout = (RelativeLayout) rootView.findViewById(R.id.lyInfoProfile);
        countersLayout = (LinearLayout) rootView.findViewById(R.id.lyCounters);
        bioTextView = (TextView) rootView.findViewById(R.id.userdatabioText);
        bioLayout = (LinearLayout) rootView.findViewById(R.id.lyBio);
        bioView = (TextView) rootView.findViewById(R.id.userdatabio);
        bioTitleView = (TextView) rootView.findViewById(R.id.userdatabioTittle);
        followersCountView = (TextView) rootView.findViewById(R.id.tvNumFollowers);
        followingsCountView = (TextView) rootView.findViewById(R.id.tvNumFollowings);
        recordingsCountView = (TextView) rootView.findViewById(R.id.tvNumRecordings);
        collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsingToolbar);
        landscapeToolbar = (RelativeLayout) rootView.findViewById(R.id.lyToolbarLandscape);
        editIconView = (TextView) rootView.findViewById(R.id.icEdit);
        changeBackgroundIconView = (TextView) rootView.findViewById(R.id.icChangeBackground);
        changeBackgroundLayout = rootView.findViewById(R.id.lyChangeBackground);
        expandedToolbar = (RelativeLayout) rootView.findViewById(R.id.lyToolbarExpanded);
        toolbarLayout = (RelativeLayout) rootView.findViewById(R.id.lyToolbar);
        // findViewById returns null when an id is missing, so the level fields stay null when the
        // layout has no level views.
        try {
            levelView = (TextView) rootView.findViewById(R.id.tvProfileLevel);
            levelNameView = (TextView) rootView.findViewById(R.id.tvProfileLevelName);
        } catch (Exception ex) {
            //Level views are optional in the layout
        }

        return rootView;
    }

    /**
     * Always opens the editor for the session user, passing the session's name and id as
     * "Username" and "UserId", even when another user's profile is on screen.
     */
    public void openEditProfile()
    {
        Intent editProfile = new Intent(getActivity(), ChangePerfilActivity.class);
        editProfile.putExtra("Username", UserSession.getInstance().getUserName()).putExtra("UserId", UserSession.getInstance().getUserId());
        startActivity(editProfile);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only a HomeActivity host registers this fragment as a listener and builds its toolbar
        // around the container view; other hosts skip both steps.
        if (getActivity() instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) getActivity();
            homeActivity.addListener(this);

            homeActivity.initToolbar(view.findViewById(R.id.container));
        }

        ArrayList<String> titles = new ArrayList<>();

        try {
            // Without TCMS, six titles are built and Scoring is skipped; with TCMS all seven are
            // built, each as title plus the current count.
            if (!App.isTcms()) {
                for (int i = 0; i < tabTitleIds.length; i++) {
                    if (tabKeys[i] != "Scoring") {
                        titles.add(getString(tabTitleIds[i]) + " (" +
                                ProfileCounts.getInstance().getCount(tabKeys[i]) + ")");
                    }
                }
            }
            else {

                for (int i = 0; i < tabTitleIds.length; i++) {
                    titles.add(getString(tabTitleIds[i]) + " (" + ProfileCounts.getInstance().getCount(tabKeys[i]) + ")");
                }
            }
        } catch (Exception ex) {
            titles.add(getString(R.string.comments));
            titles.add(getString(R.string.recordings));
            titles.add(getString(R.string.privado));
            titles.add(getString(R.string.open_duets));
            titles.add(getString(R.string.followers));
            titles.add(getString(R.string.following));
            if (App.isTcms()) {
                titles.add(getString(R.string.scoring));
            }
        }
        // The adapter uses the activity's fragment manager and gets the titles list along with the
        // profile identity fields.
        pagerAdapter = new FragmentProfilePagerAdapter(getActivity().getSupportFragmentManager(), username, userKey, userId, isOwnProfile, titles);
        mainPager.setAdapter(pagerAdapter);
        if(mainPager != null)
        {
            mainPager.setVisibility(View.VISIBLE);
            // Keeps up to three pages on each side of the current one alive instead of recreating
            // them.
            mainPager.setOffscreenPageLimit(3);
        }
        tabLayout = (TabLayout) getActivity().findViewById(R.id.tabs);
        FontManager.getInstance().getTypeface(getActivity(), 2);
        HomeTabStyler.getInstance();
        tabLayout.setTabTextColors(Color.BLACK, Color.BLACK);
        // Clearing the tabs before setupWithViewPager leaves only the tabs built from the new
        // adapter's titles.
        tabLayout.removeAllTabs();
        tabLayout.setupWithViewPager(mainPager);
        tabLayout.setVisibility(View.VISIBLE);
        // Widths are equalized before the style is applied here; onResume applies the two in the
        // opposite order.
        HomeTabStyler.getInstance().equalizeTabWidths(tabLayout);
        HomeTabStyler.getInstance().applyTabStyle(tabLayout);
    }


    /**
     * Runs on every resume, so the non-VIP layout changes below are applied again each time the
     * fragment returns.
     */
    public void onResume() {
        super.onResume();

        if(!UserSession.getInstance().isVip())
        {
            View sv = rootView;

            TextView badgeVip = (TextView) sv.findViewById(R.id.badgeVip);
            badgeVip.setVisibility(View.GONE);

            ViewGroup.LayoutParams toolbarParams = expandedToolbar.getLayoutParams();
            // Shrinking the expanded toolbar to one pixel hides it while keeping it in the layout.
            toolbarParams.height = 1;
            expandedToolbar.setLayoutParams(toolbarParams);

            usernameView.setTextColor(getResources().getColor(R.color.white));
            bioTextView.setTextColor(getResources().getColor(R.color.white));
            followersCountView.setTextColor(getResources().getColor(R.color.white));
            followersCountView.setTextSize(18);
            followingsCountView.setTextColor(getResources().getColor(R.color.white));
            followingsCountView.setTextSize(18);
            recordingsCountView.setTextColor(getResources().getColor(R.color.white));
            recordingsCountView.setTextSize(18);


            RelativeLayout lyPhotoUserInfo = (RelativeLayout) sv.findViewById(R.id.lyPhotoUserInfo);
            ViewGroup.LayoutParams lpPhotoUserInfo = lyPhotoUserInfo.getLayoutParams();
            // The photo and info row gets a fixed s150dp height and a light grey background in
            // place of the VIP background image.
            lpPhotoUserInfo.height = (int) getResources().getDimension(R.dimen.s150dp);
            lyPhotoUserInfo.setLayoutParams(lpPhotoUserInfo);
            lyPhotoUserInfo.setBackgroundColor(getResources().getColor(R.color.light_grey));

            RelativeLayout.LayoutParams topRightUserPhotoParams = (RelativeLayout.LayoutParams) userPhotoView.getLayoutParams();
            topRightUserPhotoParams.topMargin = 0;
            topRightUserPhotoParams.bottomMargin = (int) getResources().getDimension(R.dimen.s20dp);
            // -1 is RelativeLayout.TRUE, so the photo is anchored to the parent's bottom with a
            // s20dp margin instead of its top margin.
            topRightUserPhotoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            userPhotoView.setLayoutParams(topRightUserPhotoParams);

            userPhotoView.setBorderColor(getResources().getColor(R.color.white));
            titlePhotoView.setBorderColor(getResources().getColor(R.color.white));


            RelativeLayout.LayoutParams topUserInfoPhotoParams = (RelativeLayout.LayoutParams) infoLayout.getLayoutParams();
            topUserInfoPhotoParams.topMargin = 0;
            // The info block is placed to the right of the photo and centered in the row.
            topUserInfoPhotoParams.addRule(RelativeLayout.RIGHT_OF, userPhotoView.getId());
            topUserInfoPhotoParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            infoLayout.setLayoutParams(topUserInfoPhotoParams);

            bioView.setTextColor(getResources().getColor(R.color.white));

            TextView tvFollowers = (TextView) sv.findViewById(R.id.tvFollowers);
            tvFollowers.setTextColor(getResources().getColor(R.color.white));

            TextView tvFollowings = (TextView) sv.findViewById(R.id.tvFollowings);
            tvFollowings.setTextColor(getResources().getColor(R.color.white));

            TextView tvRecodings = (TextView) sv.findViewById(R.id.tvRecordings);
            tvRecodings.setTextColor(getResources().getColor(R.color.white));

            collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.light_grey));


            titleUsernameView.setTextColor(getResources().getColor(R.color.white));
            bioTitleView.setTextColor(getResources().getColor(R.color.white));
            titlePhotoView.setBorderColor(getResources().getColor(R.color.white));


            View badgeVipTittle = sv.findViewById(R.id.badgeVipTittle);
            badgeVipTittle.setVisibility(View.GONE);

            View badgeVipTittleLandscape = sv.findViewById(R.id.badgeVipTittleLandscape);
            badgeVipTittleLandscape.setVisibility(View.GONE);

            changeBackgroundIconView.setTextColor(getResources().getColor(R.color.goldweekly));


            landscapeBackgroundIconView.setTextColor(getResources().getColor(R.color.goldweekly));
            landscapeToolbar.setBackgroundColor(getResources().getColor(R.color.light_grey));
            landscapePhotoView.setBorderColor(getResources().getColor(R.color.white));


            // Non-VIP profiles hide the bio block completely.
            bioLayout.setVisibility(View.GONE);
        }


        // The offset listener drives onOffsetChanged; onConfigurationChanged removes it in
        // landscape and adds it back in portrait.
        appBar.addOnOffsetChangedListener(this);

        vipIconView.setTypeface(IconFontLoader.loadIconTypeface(getActivity().getAssets()));
        vipIconView.setText("\uf017");
        // Editing opens through a touch-click listener on the portrait layout, while the landscape
        // edit view below uses a plain click listener; both call openEditProfile.
        editProfileLayout.setOnTouchListener(new TouchClickListener() {

            @Override
            public void onTouchClick(View v) {
                openEditProfile();
            }
        });
        editIconView.setTypeface(FontManager.getInstance().getTypeface(getActivity(), 0));
        editIconView.setText("\uf383");
        changeBackgroundIconView.setTypeface(IconFontLoader.loadIconTypeface(getActivity().getAssets()));
        changeBackgroundIconView.setText("\uf3dc");
        // Both the portrait and the landscape background buttons open the same PhotoPicker dialog.
        changeBackgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPicker.getInstance(getActivity()).showProfilePictureDialog();
            }
        });

        AnalyticsTracker.trackScreen("[PFX]mykaraoke[SFX]", getActivity());
        // The HomeActivity transitioning flag is reset on each resume of this fragment.
        HomeActivity.transitioning = false;
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The title is cleared because the header shows the username in its own views.
        toolbar.setTitle("");

        // Paired with clearListener in onPause, so ProfileCounts only notifies this fragment while
        // it is resumed.
        ProfileCounts.getInstance().setListener(this);

        usernameView.setText(username);
        titleUsernameView.setText(username);
        if(UserSession.getInstance() != null)
        {
            // Each counter is the count for its key turned into text by concatenation with an
            // empty string.
            followersCountView.setText("" + ProfileCounts.getInstance().getCount("Followers"));
            followingsCountView.setText("" + ProfileCounts.getInstance().getCount("Followings"));
            recordingsCountView.setText("" + ProfileCounts.getInstance().getCount("Recodings"));
            // The bio is only filled when the session has a profile; the text is HTML-unescaped,
            // then Java-unescaped, then given emoji spans.
            if (UserSession.getInstance().getUserProfile() != null) {
                bioTextView.setText(UserSession.getInstance().getUserProfile().strUserProfileBIO);
                StringUnescaper unescaper = new StringUnescaper();
                bioTextView.setText(EmojiSpanUtils.applyEmojiSpans(unescaper.unescapeJava(StringUtils.unescapeHtml(UserSession.getInstance().getUserProfile().strUserProfileBIO)), getActivity()));
            }
            // userBio comes from the session's gender and location and is shown in the header, the
            // title row and the landscape toolbar.
            userBio = UserSession.getInstance().getGenderLocation(getActivity());
            bioView.setText(userBio);
            bioTitleView.setText(userBio);
        }
        if(drawerIconView != null)
        {
            drawerIconView.setTypeface(FontManager.getInstance().getTypeface(getActivity(), 0));
            drawerIconView.setText("\uf324");
            drawerIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
                    drawer.openDrawer(Gravity.LEFT);
                }
            });
        }

        // The landscape photo is loaded from the session's picture URL when there is one, even
        // when the fragment shows another user's profile.
        if (UserSession.getInstance().getPictureUrl() != null) {
            Uri uriPP = Uri.parse(UserSession.getInstance().getPictureUrl());
            Picasso.with(getContext())
                    .load(uriPP)
                    .into(landscapePhotoView);
        }

        landscapeUsernameView.setText(username);
        landscapeBioView.setText(userBio);
        landscapeBackgroundIconView.setTypeface(IconFontLoader.loadIconTypeface(getActivity().getAssets()));
        landscapeBackgroundIconView.setText("\uf3dc");
        landscapeBackgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPicker.getInstance(getActivity()).showProfilePictureDialog();
            }
        });
        landscapeEditIconView.setTypeface(FontManager.getInstance().getTypeface(getActivity(), 0));
        landscapeEditIconView.setText("\uf383");
        editProfileLandscapeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditProfile();
            }
        });

        // Header photos come only from the session, so they load only for the own profile and only
        // when both the profile and the picture URL exist; the background loads only for VIP users
        // and shows profile_vip_bg until the image arrives.
        if(isOwnProfile)
        {
            if (UserSession.getInstance().getUserProfile() != null && UserSession.getInstance().getPictureUrl() != null) {
                Uri uri = Uri.parse(UserSession.getInstance().getPictureUrl());
                Picasso.with(getContext()).load(uri).into(userPhotoView);
                Picasso.with(getContext()).load(uri).into(titlePhotoView);

                if(backgroundImageView != null && UserSession.getInstance().isVip())
                {
                    Uri uriBackground = Uri.parse(UserSession.getInstance().getBackgroundUrl());
                    Picasso.with(getContext()).load(uriBackground).placeholder(R.drawable.profile_vip_bg).into(backgroundImageView);
                }
            }
        }

        Log.d("VideoRecording", "LP onResume");

        // Any exception while refreshing the adapter or restyling the tabs is ignored, leaving the
        // tabs as they were.
        try {
            pagerAdapter.notifyDataSetChanged();
            FontManager.getInstance().getTypeface(getActivity(), 2);
            HomeTabStyler.getInstance().applyTabStyle(tabLayout);
            HomeTabStyler.getInstance().equalizeTabWidths(tabLayout);
        }catch (Exception ex) {
            //NOP
        }

        // Relabels the tabs with the latest counts after the restyling above.
        updateTabTitles();

        // A resume in landscape only swaps the visible toolbars; unlike onConfigurationChanged it
        // leaves the scroll flags and the offset listener as they are.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            collapsingToolbar.setVisibility(View.GONE);
            landscapeToolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tab position i and tabKeys[i] are used together. Scoring is the last key, so skipping it
     * without TCMS does not shift the earlier tabs. Each tab's custom view is cast to TextView,
     * and any exception, such as a missing tab or custom view, is swallowed so the labels simply
     * stay unchanged.
     */
    private void updateTabTitles() {
        if (tabLayout != null) {
            try {
                for (int i = 0; i < tabTitleIds.length; i++) {
                    if (!App.isTcms() && tabKeys[i].equals("Scoring")) {
                        continue;
                    }
                    ((TextView) tabLayout.getTabAt(i).getCustomView()).setText(
                            getString(tabTitleIds[i]) + " (" +
                                    ProfileCounts.getInstance().getCount(tabKeys[i]) + ")");
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Public entry for count updates: it does nothing unless the fragment is resumed and the tabs
     * have been set up.
     */
    public void refreshTabTitles() {
        if(isResumed() && tabLayout != null) {
            try {
                updateTabTitles();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Dismisses any open dialog, hides the host's loading state and stops count notifications,
     * undoing what onResume set up.
     */
    public void onPause()
    {
        super.onPause();
        if(dialog != null)
            dialog.dismiss();
        if(getActivity() != null & getActivity() instanceof HomeActivity) {
            ((HomeActivity)getActivity()).hideLoading();
        }
        ProfileCounts.getInstance().clearListener();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // The AppBarLayout is read before the orientation is handled.
        appBar.getTotalScrollRange();

        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the current resources rather than from newConfig.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) this.collapsingToolbar.getLayoutParams();
            // In landscape, scroll flags of 0 stop the header from scrolling, and removing the
            // offset listener stops the collapse animation while the landscape toolbar is shown.
            params.setScrollFlags(0);
            collapsingToolbar.setLayoutParams(params);
            appBar.removeOnOffsetChangedListener(this);
            this.collapsingToolbar.setVisibility(View.GONE);
            landscapeToolbar.setVisibility(View.VISIBLE);
        }
        else
        {
            // In portrait, the listener is added back and the header scrolls, collapses to its
            // minimum height and re-enters on any downward scroll.
            appBar.addOnOffsetChangedListener(this);
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) this.collapsingToolbar.getLayoutParams();
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED|AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            collapsingToolbar.setLayoutParams(params);
            landscapeToolbar.setVisibility(View.GONE);
            collapsingToolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The host's loading state is hidden again when the fragment is destroyed.
        if(getActivity() != null & getActivity() instanceof HomeActivity) {
            ((HomeActivity)getActivity()).hideLoading();
        }
    }

    @Override
    public String getTitle() {

        // getString needs an attached activity, so a detached fragment returns an empty title.
        return getActivity() != null ? getString(R.string.my_profile) : "";
    }


    /**
     * Maps the header's collapse fraction onto the photo size and position, the counters' height
     * and alpha, the username text size and the switch to the title row.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // getTotalScrollRange() is used as the total scroll range; verticalOffset is negative while
        // collapsing, so abs/range gives 0 when fully expanded and 1 when fully collapsed. A range
        // of 0 would make percentage NaN or infinite.
        int maxScroll = appBarLayout.getTotalScrollRange();
        // For example, an offset of -150 with a range of 300 gives a percentage of 0.5.
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;

        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();

        // Only a fully collapsed header gets ENTER_ALWAYS_COLLAPSED; any other position gets
        // ENTER_ALWAYS.
        if (percentage == 1f) {
            //Collapsed
            params.setScrollFlags(0);
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED);
        } else {
            params.setScrollFlags(0);
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        }

        if (percentage != lastOffsetRatio) {
            lastOffsetRatio = percentage;

            // Computed lazily here because view positions and heights are only known after layout.
            // With a 600 px header, a title photo at y 20 and 40 px high (half point 40), and a
            // main photo at y 400 and 100 px high (100 px below it), startingMinus is 140,
            // difference is 460, and the ratio is 460/600, about 0.767.
            if (offsetRatio == 0) {
                float halfTitlePhotoHeight = titlePhotoView.getY() + titlePhotoView.getHeight() / 2;
                float heightMinusFullPhoto = collapsingToolbar.getHeight() - (userPhotoView.getY() + userPhotoView.getHeight());
                float startingMinus = halfTitlePhotoHeight + heightMinusFullPhoto;
                float difference = collapsingToolbar.getHeight() - startingMinus;
                // Non-VIP headers use 1, so their title row only appears when the header is fully
                // collapsed.
                if(UserSession.getInstance().isVip())
                    offsetRatio = (difference * 100f / (float) collapsingToolbar.getHeight()) / 100f;
                else
                    offsetRatio = 1f;
                // The setScrimVisibleHeightTrigger call gets the height left at offsetRatio, for
                // example 600*(1-0.75)=150. That pins the collapse trigger to the same point where
                // the title row takes over.
                collapsingToolbar.setScrimVisibleHeightTrigger((int) (collapsingToolbar.getHeight() * (1f - offsetRatio)));
            }

            Log.d("PERCENTAGE ", "" + offsetRatio);


            // Originals are cached only while still 0, so later calls interpolate from the
            // expanded values instead of the already-shrunk ones.
            if (photoHeight == 0) {
                photoHeight = userPhotoView.getLayoutParams().height;
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) userPhotoView.getLayoutParams();
            if (photoLeftMargin == 0) {
                photoLeftMargin = lp.leftMargin;
            }
            if (photoBottomMargin == 0) {
                photoBottomMargin = lp.bottomMargin;
            }

            // Stretches the collapse so the photo animation finishes at offsetRatio: 0.5/0.767 is
            // about 0.652, and any value above 1 is clamped to 1.
            float percentageWithOffset = (1f / offsetRatio) * percentage;
            if (percentageWithOffset > 1) {
                percentageWithOffset = 1;
            }

            Log.d("PERCENTAGE ", "percentage: " + percentage + " percentWithOffset: " + percentageWithOffset);


            int titlePhotoCoords[] = new int[2];
            titlePhotoView.getLocationOnScreen(titlePhotoCoords);
            // Moves the photo's left margin toward the title photo's screen x: from 40 toward 16
            // at 0.652 gives 40-24*0.652, about 24; it never goes past that x.
            int newLeftMargin = (int) (photoLeftMargin - (photoLeftMargin - titlePhotoCoords[0]) * percentageWithOffset);
            if (newLeftMargin > titlePhotoCoords[0]) {
                newLeftMargin = titlePhotoCoords[0];
            }
            // Shrinks the photo toward the title photo's width: 100 toward 40 at 0.652 gives about
            // 60; a value below that width is not applied, so the photo keeps its last size.
            int newHeight = (int) (photoHeight - (photoHeight - titlePhotoView.getLayoutParams().width) * percentageWithOffset);
            if (newHeight >= titlePhotoView.getLayoutParams().width) {
                lp.height = newHeight;
                lp.width = newHeight;
            }
            lp.leftMargin = newLeftMargin;
            // The bottom margin moves toward 15 px: from 20 at 0.652 it becomes 16.
            lp.bottomMargin = (int) (photoBottomMargin - (photoBottomMargin - 15) * percentageWithOffset);
            userPhotoView.setLayoutParams(lp);

            // Once the collapse fraction reaches offsetRatio, the large photo and the info block
            // are hidden and the title row is shown; below it the reverse holds.
            if (percentage>=offsetRatio) {
                userPhotoView.setVisibility(View.INVISIBLE);
                infoLayout.setVisibility(View.INVISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
            } else {
                userPhotoView.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.INVISIBLE);
            }


            // The counters fade faster than the header collapses: 0.5+0.767*0.5 is about 0.883, so
            // a 120 px row shrinks to about 14 px.
            float doublePercentage = percentage + (offsetRatio * percentage);
            ViewGroup.LayoutParams params2 = countersLayout.getLayoutParams();
            if (countersHeight == 0) {
                countersHeight = countersLayout.getHeight();
            }
            // The new height is clamped between 0 and the expanded height.
            int newDrawerHeight = (int) (countersHeight - countersHeight * doublePercentage);
            if (newDrawerHeight > countersHeight) {
                newDrawerHeight = countersHeight;
            }
            if (newDrawerHeight < 0)
                newDrawerHeight = 0;
            params2.height = newDrawerHeight;
            countersLayout.setLayoutParams(params2);
            // Bio and counters fade with the same fraction, so at 0.883 their alpha is about
            // 0.117.
            bioLayout.setAlpha(1f - doublePercentage);
            countersLayout.setAlpha(1f - doublePercentage);

            if (usernameTextSize == 0) {
                usernameTextSize = usernameView.getTextSize();
            }
            // Interpolates the username size from its original size down to the title size,
            // finishing at offsetRatio: 60 px toward 40 px at 0.5 with ratio 0.767 gives
            // 60-26.08*0.5, about 46.96 px, and the result is never smaller than the title size.
            float currentTextSize = ((usernameTextSize - titleUsernameView.getTextSize())/offsetRatio) * -percentage + usernameTextSize;
            if (currentTextSize < titleUsernameView.getTextSize()) {
                currentTextSize = titleUsernameView.getTextSize();
            }
            // The pixel size is passed through DisplayUtils.pxToDp before it is set.
            usernameView.setTextSize(DisplayUtils.pxToDp(currentTextSize, getContext()));
        }
    }

}
