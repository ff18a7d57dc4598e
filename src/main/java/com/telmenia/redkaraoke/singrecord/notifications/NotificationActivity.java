/*
 * Shows the two notification lists in an activity with a side drawer, a title bar and two tab-like
 * buttons above a ViewPager. onCreate wires the views and the button and page listeners, shows a
 * loading dialog, then on a worker thread fetches the first 20 notifications of type "1" and type
 * "2" for the session's profile id. Back on the UI thread it builds a FragmentAdapter holding one
 * NotificationFragment per type and sets it on the pager. Back and new-intent handling only choose
 * the window transition, using the "doAnimationLateralBack" extra.
 */
package com.telmenia.redkaraoke.singrecord.notifications;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.FragmentAdapter;
import com.telmenia.redkaraoke.singrecord.uiUtils.DrawerMenuBuilder;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.api.NotificationsParser;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends FragmentActivity {

    private List<NotificationItem> notifications;
    private NotificationsParser myNotifications;
    private NotificationsParser followingNotifications;
    /**
     * Reference to this activity for use inside the anonymous listeners and the worker thread.
     */
    private NotificationActivity activity;
    private LoadingDialog loadingDialog;
    /**
     * Read once from the launching intent in onCreate; picks the exit animation in onBackPressed.
     */
    private boolean doAnimationLateralBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notifications = new ArrayList<>();
        setContentView(R.layout.notification_activity);
        activity = this;
        doAnimationLateralBack = getIntent().getBooleanExtra("doAnimationLateralBack", false);
        View drawer = findViewById(R.id.left_drawer);
        DrawerMenuBuilder drawerMenuBuilder = new DrawerMenuBuilder(drawer, this);
        TextView left = (TextView) findViewById(R.id.icLeft);
        Typeface font = FontManager.getInstance().getTypeface(this, 0);
        left.setTypeface(font);
        // Glyph drawn with the typeface loaded above; tapping it opens the left drawer.
        left.setText("\uf324");
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        TextView arrowup = (TextView) findViewById(R.id.icArrowUp);
        Typeface fonta = FontManager.getInstance().getTypeface(this, 0);
        arrowup.setTypeface(fonta);
        // The other three title-bar icons get the same typeface and empty text.
        arrowup.setText("");

        TextView arrowdown = (TextView) findViewById(R.id.icArrowDown);
        Typeface fonti = FontManager.getInstance().getTypeface(this, 0);
        arrowdown.setTypeface(fonti);
        arrowdown.setText("");

        TextView right = (TextView) findViewById(R.id.icRight);
        Typeface fontr = FontManager.getInstance().getTypeface(this, 0);
        right.setTypeface(fontr);
        right.setText("");

        TextView title = (TextView) findViewById(R.id.TextTitle);
        title.setText(getString(R.string.notifications));

        final LinearLayout myNots = (LinearLayout) findViewById(R.id.mynotifications);
        final LinearLayout followingNots = (LinearLayout) findViewById(R.id.followingnotifications);
        final TextView myNotsText = (TextView) findViewById(R.id.mynotificationstext);
        final TextView followingNotsText = (TextView) findViewById(R.id.followingnotificationstext);

        final ViewPager pager = (ViewPager) findViewById(R.id.pager);

        // Both buttons only move the pager; onPageSelected below does the restyling, so taps and
        // swipes share one styling path.
        myNots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0);
            }
        });

        followingNots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1);
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 makes the first button grey with white text and the second white with
                // secondcolor text; position 1 swaps the two using the reverse drawables.
                if (position == 0) {
                    myNots.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.button_notification_grey));
                    followingNots.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.button_notification_white));
                    myNotsText.setTextColor(activity.getResources().getColor(R.color.white));
                    followingNotsText.setTextColor(activity.getResources().getColor(R.color.secondcolor));
                } else if (position == 1) {
                    myNots.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.button_notification_white_reverse));
                    followingNots.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.button_notification_grey_reverse));
                    myNotsText.setTextColor(activity.getResources().getColor(R.color.secondcolor));
                    followingNotsText.setTextColor(activity.getResources().getColor(R.color.white));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Resets the shared AppConfig score and time text to their defaults each time this
        // activity is created.
        AppConfig.scoreText = "0";
        AppConfig.timeText = AppConfig.defaultTime;

        loadingDialog = new LoadingDialog(activity, R.string.loading);
        // The dialog is shown only when the activity is not already finishing.
        if (!activity.isFinishing()) {
            loadingDialog.show();
        }

        new Thread(new Runnable() {
            public void run() {
                RedKaraokeWebService mWebService = new RedKaraokeWebService();
                // Each fetch runs only while its field is still null; the last three arguments are
                // the type, "20" and a start of "0", the same shape NotificationFragment uses when
                // it loads further pages.
                if (myNotifications == null) {
                    myNotifications = RedKaraokeWebService.getNotifications(UserSession.getInstance().getUserProfile().strUserProfileID, "1", "20", "0");
                }
                if (followingNotifications == null) {
                    followingNotifications = RedKaraokeWebService.getNotifications(UserSession.getInstance().getUserProfile().strUserProfileID, "2", "20", "0");
                }

                // The pager and its fragments must be set up on the UI thread, so the worker posts
                // this block and carries on without waiting for it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
                        // Each fragment gets its type and items before being added, because its
                        // onCreateView reads both.
                        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
                        NotificationFragment artistsFragment = new NotificationFragment();
                        artistsFragment.setType("1");
                        artistsFragment.setItems(myNotifications.getNotifications());
                        NotificationFragment songsFragment = new NotificationFragment();
                        songsFragment.setType("2");
                        songsFragment.setItems(followingNotifications.getNotifications());
                        adapter.addFragment(artistsFragment, "1");
                        adapter.addFragment(songsFragment, "2");
                        pager.setAdapter(adapter);
                    }
                });

                // Dismissed from the worker right after posting, so the dialog can close before
                // the posted block has set the adapter.
                if (loadingDialog != null && !isFinishing()) {
                    loadingDialog.dismissDialog();
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // With the extra set the activity leaves with the right transition, otherwise with no
        // transition.
        if (doAnimationLateralBack) {
            overridePendingTransition(R.transition.no_transition, R.transition.right_transition);
        } else {
            overridePendingTransition(R.transition.no_transition, R.transition.no_transition);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent instead of the one that
        // first started the activity.
        setIntent(intent);
        overridePendingTransition(R.transition.left_transition, R.transition.no_transition);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
