/*
 * Shows the notifications screen inside HomeActivity as a TabLayout over the activity's
 * main_pager. onCreateView inflates the layout, shows the host's loading indicator, and on a
 * worker thread fetches the first 20 notifications of type "1" and "2" for the session user id. It
 * then posts to the UI thread to set a FragmentNotificationsPagerAdapter on main_pager, bind and
 * style the tabs with HomeTabStyler, and hides loading. onViewCreated registers this fragment and
 * its toolbar with a HomeActivity host, and onPause and onDestroy hide loading again.
 */
package com.telmenia.redkaraoke.singrecord.notifications;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.TitleProvider;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.home.HomeTabStyler;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.api.NotificationsParser;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;
import java.util.List;

public class RootNotificationFragment extends Fragment implements TitleProvider {

    private TabLayout tabLayout;
    private ViewPager mainPager;
    private NotificationsParser myData;
    private NotificationsParser followingData;
    private List<NotificationItem> notifications;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private RootNotificationFragment rootFragment;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notifications = new ArrayList<>();
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.root_notification_fragment, container, false);
        rootFragment = this;

        // main_pager is looked up in the activity, not in this fragment's layout; a limit of 3
        // keeps up to three pages on each side of the current one alive.
        mainPager = (ViewPager) getActivity().findViewById(R.id.main_pager);

        if (mainPager != null) {
            mainPager.setOffscreenPageLimit(3);
        }

        tabLayout = (TabLayout) root.findViewById(R.id.tabs);

        AppConfig.scoreText = "0";
        AppConfig.timeText = AppConfig.defaultTime;

        // The host must be a HomeActivity here, or the cast throws.
        if (!getActivity().isFinishing()) {
            ((HomeActivity) getActivity()).showLoading();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                RedKaraokeWebService mWebService = new RedKaraokeWebService();
                // Each fetch runs only while its field is null, so data already held on this
                // instance is not fetched again.
                if (myData == null) {
                    myData = RedKaraokeWebService.getNotifications(UserSession.getInstance().getUserId(), "1", "20", "0");
                }
                if (followingData == null) {
                    followingData = RedKaraokeWebService.getNotifications(UserSession.getInstance().getUserId(), "2", "20", "0");
                }

                // The fragment may detach while fetching. It is checked here and again inside the
                // UI runnable because the post runs later; the activity checked here is the one
                // whose loading is hidden.
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                // Looked up again on the UI thread; if the activity has no
                                // main_pager, the adapter and tabs are not set up.
                                mainPager = (ViewPager) getActivity().findViewById(R.id.main_pager);
                                if (mainPager != null) {
                                    // Uses getFragmentManager, the manager this fragment belongs
                                    // to, so page fragments are added there with tags built from
                                    // main_pager's id.
                                    FragmentNotificationsPagerAdapter fragmentPagerAdapter = new FragmentNotificationsPagerAdapter(getContext(),
                                            getFragmentManager(), myData, followingData);
                                    mainPager.setAdapter(fragmentPagerAdapter);
                                    mainPager.setVisibility(View.VISIBLE);

                                    FontManager.getInstance().getTypeface(getActivity(), 2);
                                    HomeTabStyler.getInstance();
                                    tabLayout.setTabTextColors(Color.BLACK, Color.BLACK);
                                    // Existing tabs are cleared before setupWithViewPager, so the
                                    // tabs come from the adapter's two titles with their unread
                                    // counts.
                                    tabLayout.removeAllTabs();
                                    tabLayout.setupWithViewPager(mainPager);
                                    tabLayout.setVisibility(View.VISIBLE);
                                    // Widths are evened before the style is applied;
                                    // onConfigurationChanged evens them again after rotation.
                                    HomeTabStyler.getInstance().equalizeTabWidths(tabLayout);
                                    HomeTabStyler.getInstance().applyTabStyle(tabLayout);
                                }
                            }
                        }
                    });
                    ((HomeActivity) activity).hideLoading();
                }
            }
        }).start();

        return root;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HomeTabStyler.getInstance().equalizeTabWidths(tabLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getTitle() {
        // getString needs an attached context, so an empty title is returned when detached.
        if (getActivity() != null) {
            return getString(R.string.notifications);
        } else {
            return "";
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).switchFragment(this);
            ((HomeActivity) getActivity()).initToolbar(view.findViewById(R.id.container));
        }
        // Clears the static transitioning flag once the view exists, whether or not the host is a
        // HomeActivity.
        HomeActivity.transitioning = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mainPager != null) {
            mainPager.removeOnPageChangeListener(pageChangeListener);
        }

        // Hides the host's loading indicator on pause, and again in onDestroy, whether or not the
        // fetch has finished.
        if (getActivity() != null & getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).hideLoading();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null & getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).hideLoading();
        }
    }
}
