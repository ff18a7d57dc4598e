/*
 * Fills the activity's shared main pager and tab strip with karaoke categories fetched off the
 * main thread. In onViewCreated a background thread loads the category tabs into
 * AppConfig.songsTask when none are cached. On every run it refreshes the items of the tab whose
 * type is "fav", and it reloads genres and languages when AppConfig.songTitle has changed. It then
 * posts to the UI thread to build a KaraokesPagerAdapter, wire and style the tabs, and hide the
 * loading indicator shown in onCreateView. showHeader puts an icon-and-text view on the selected
 * tab and enables the unselect and reselect handlers, and hideTabContent turns it back into plain
 * text and disables them.
 */
package com.telmenia.redkaraoke.singrecord.recordingStudio.karaokes;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.TitleProvider;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.home.HomeSongMarker;
import com.telmenia.redkaraoke.singrecord.home.HomeTabStyler;
import com.telmenia.redkaraoke.singrecord.recordingStudio.KaraokesPagerAdapter;
import com.telmenia.redkaraoke.singrecord.recordingStudio.RecordingCategory;
import com.telmenia.redkaraoke.singrecord.recordingStudio.RecordingFragment;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.util.GothamRoundedMediumTV;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.api.TabListParser;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.List;

public class ListKaraokesFragment
extends Fragment
implements TitleProvider, HomeSongMarker {
    /**
     * Pager owned by the activity (R.id.main_pager), looked up on the UI thread once loading
     * finishes; it is null until then, which the tab listener checks.
     */
    private ViewPager viewPager;
    /**
     * Activity-level tab strip found after loading; showHeader, hideTabContent and onDestroy
     * dereference it, so they rely on the load having completed.
     */
    private TabLayout tabLayout;
    /**
     * Root container of this fragment's layout, captured in onViewCreated so that
     * onActivityCreated, which runs afterwards, can hand it to initToolbar.
     */
    private View containerView;
    public static int sharedCounterA = 0;
    public static int sharedCounterB = 0;
    /**
     * True only between showHeader and the next hideTabContent; while false, the unselect and
     * reselect handlers return at once.
     */
    private boolean tabEventsEnabled = false;

    /**
     * Shows the activity's loading indicator before inflating; it is hidden once the tabs are
     * built, or in onPause or onDestroy if the fragment leaves first.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Log.d("VideoRecording", "onCreateView");
        if (this.getActivity() != null) {
            ((HomeActivity)this.getActivity()).showLoading();
        }
        return layoutInflater.inflate(R.layout.recording_studio_karaoke, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Counter kept in AppConfig and shared with the duets fragment, which increments it the
        // same way on each view creation.
        AppConfig.recordingChannels++;
        this.containerView = view.findViewById(R.id.container);
        // Network calls run on a plain background thread; all view work is posted back through
        // runOnUiThread.
        new Thread(new Runnable(){

            @Override
            public final void run() {
                // Load the tabs once, then always refresh the items of the "fav" tab
                if (AppConfig.songsTask == null || AppConfig.songsTask.getTabs() == null || AppConfig.songsTask.getTabs().size() == 0) {
                    AppConfig.songsTask = RedKaraokeWebService.getKaraokesMenu("0", ListKaraokesFragment.this.getActivity());
                    List<RecordingCategory> list = AppConfig.songsTask.getTabs();
                    int i = 0;
                    // Linear scan for the first tab whose type matches "fav" ignoring case; only
                    // that tab's items are replaced, and with no such tab the loop ends at
                    // list.size() without a favourites request.
                    while (i != list.size()) {
                        if (list.get(i).getType().equalsIgnoreCase("fav")) {
                            // The recordings returned for the "&yt=1" query replace the tab's
                            // items in place, so the cached AppConfig.songsTask sees them too.
                            list.get(i).setItems(RedKaraokeWebService.getFavoriteSongs("&yt=1").getRecordings());
                            break;
                        }
                        ++i;
                    }
                } else {
                    List<RecordingCategory> list = AppConfig.songsTask.getTabs();
                    int i = 0;
                    // Same scan as above, run against the cached tabs so favourites reflect
                    // changes made since the last visit.
                    while (i != list.size()) {
                        if (list.get(i).getType().equalsIgnoreCase("fav")) {
                            list.get(i).setItems(RedKaraokeWebService.getFavoriteSongs("&yt=1").getRecordings());
                            break;
                        }
                        ++i;
                    }
                }
                // AppConfig.downloadUrl records the songTitle for which genres and languages were
                // last loaded; they are refetched only when songTitle differs, ignoring case. For
                // example, "es" against "ES" causes no refetch.
                if (!AppConfig.downloadUrl.equalsIgnoreCase(AppConfig.songTitle)) {
                    AppConfig.primaryApiRequest = RedKaraokeWebService.getGenres();
                    AppConfig.secondaryApiRequest = RedKaraokeWebService.getLanguages();
                    AppConfig.downloadUrl = AppConfig.songTitle;
                }
                // Final local so the UI-thread runnable uses the parser as it was at this point,
                // even if AppConfig.songsTask is replaced later.
                final TabListParser tabListParser = AppConfig.songsTask;
                // If the fragment detached during loading, nothing is posted and the pager and
                // tabs are left untouched.
                if (ListKaraokesFragment.this.getActivity() != null) {
                    ListKaraokesFragment.this.getActivity().runOnUiThread(new Runnable(){

                        @Override
                        public final void run() {
                            // Checked again on the UI thread because the fragment can detach
                            // between posting and running.
                            if (ListKaraokesFragment.this.getActivity() != null && ListKaraokesFragment.this.getActivity() instanceof HomeActivity) {
                                ListKaraokesFragment.this.viewPager = (ViewPager)ListKaraokesFragment.this.getActivity().findViewById(R.id.main_pager);
                                if (ListKaraokesFragment.this.viewPager != null) {
                                    // Keeps three pages on each side alive, so swiping between
                                    // nearby categories does not recreate them.
                                    ListKaraokesFragment.this.viewPager.setOffscreenPageLimit(3);
                                    KaraokesPagerAdapter karaokesPagerAdapter = new KaraokesPagerAdapter(ListKaraokesFragment.this.getActivity(), ListKaraokesFragment.this, ListKaraokesFragment.this.getActivity().getSupportFragmentManager(), tabListParser);
                                    ListKaraokesFragment.this.viewPager.setAdapter(karaokesPagerAdapter);
                                    // If any step in this block throws, the exception is dropped
                                    // and the hideLoading and setVisibility calls at its end are
                                    // not reached.
                                    try {
                                        ListKaraokesFragment.this.tabLayout = (TabLayout)ListKaraokesFragment.this.getActivity().findViewById(R.id.tabs_recording_studio);
                                        ListKaraokesFragment.this.tabLayout.setVisibility(0);
                                        // Clears tabs left from a previous load before
                                        // setupWithViewPager creates one tab per adapter page.
                                        ListKaraokesFragment.this.tabLayout.removeAllTabs();
                                        HomeTabStyler.getInstance();
                                        ListKaraokesFragment.this.tabLayout.setTabTextColors(-16777216, -16777216);
                                        ListKaraokesFragment.this.tabLayout.setupWithViewPager(ListKaraokesFragment.this.viewPager);
                                        HomeTabStyler inst = HomeTabStyler.getInstance();
                                        TabLayout tabLayout = ListKaraokesFragment.this.tabLayout;
                                        FontManager.getInstance().getTypeface(ListKaraokesFragment.this.getActivity(), 2);
                                        inst.applyTabStyle(tabLayout);
                                        HomeTabStyler.getInstance();
                                        // Styling and width equalising come after
                                        // setupWithViewPager so that they apply to the tabs it has
                                        // just created.
                                        HomeTabStyler.getInstance().equalizeTabWidths(ListKaraokesFragment.this.tabLayout);
                                        // Selecting a tab moves the pager. Unselecting or
                                        // reselecting while a header is shown restores the plain
                                        // tab text and resets the cached RecordingFragment at that
                                        // position.
                                        ListKaraokesFragment.this.tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){

                                            @Override
                                            public final void onTabSelected(TabLayout.Tab tab) {
                                                if (ListKaraokesFragment.this.viewPager == null) return;
                                                ListKaraokesFragment.this.viewPager.setCurrentItem(tab.getPosition());
                                            }

                                            @Override
                                            public final void onTabUnselected(TabLayout.Tab tab) {
                                                // The tab view is restored before the fragment
                                                // reset; hideTabContent also clears
                                                // tabEventsEnabled, so later events are ignored
                                                // until showHeader runs again.
                                                if (!ListKaraokesFragment.this.tabEventsEnabled) return;
                                                if (tab.getText() == null) return;
                                                ListKaraokesFragment.this.hideTabContent(tab, tab.getText().toString());
                                                if (ListKaraokesFragment.this.viewPager == null) return;
                                                try {
                                                    // Requires the pager to have an adapter, although
                                                    // the fragment itself is read through the static
                                                    // getCachedFragment by tab position.
                                                    if (!(((KaraokesPagerAdapter)ListKaraokesFragment.this.viewPager.getAdapter()) != null)) return;
                                                    RecordingFragment recordingFragment = (RecordingFragment)KaraokesPagerAdapter.getCachedFragment(tab.getPosition());
                                                    // Null means no fragment is cached for that
                                                    // position, so there is nothing to reset.
                                                    if (!(recordingFragment != null)) return;
                                                    recordingFragment.reset();
                                                    return;
                                                }
                                                catch (Exception exception) {
                                                    // Failures such as a failed cast are reported to
                                                    // Crashlytics rather than propagating out of the tab
                                                    // callback.
                                                    Crashlytics.logException(exception);
                                                    return;
                                                }
                                            }

                                            @Override
                                            public final void onTabReselected(TabLayout.Tab tab) {
                                                if (!ListKaraokesFragment.this.tabEventsEnabled) return;
                                                // Reselecting the tab that carries the header closes
                                                // it the same way unselecting does.
                                                ListKaraokesFragment.this.hideTabContent(tab, tab.getText().toString());
                                                if (ListKaraokesFragment.this.viewPager == null) return;
                                                try {
                                                    if (!(((KaraokesPagerAdapter)ListKaraokesFragment.this.viewPager.getAdapter()) != null)) return;
                                                    RecordingFragment recordingFragment = (RecordingFragment)KaraokesPagerAdapter.getCachedFragment(tab.getPosition());
                                                    if (!(recordingFragment != null)) return;
                                                    recordingFragment.reset();
                                                    return;
                                                }
                                                catch (Exception exception) {
                                                    Crashlytics.logException(exception);
                                                    return;
                                                }
                                            }

                                        });
                                        ((HomeActivity)ListKaraokesFragment.this.getActivity()).hideLoading();
                                        // The pager becomes visible only after its adapter and
                                        // tabs are ready.
                                        ListKaraokesFragment.this.viewPager.setVisibility(0);
                                    }
                                    catch (Exception exception) {
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }).start();
        // Screen tracking runs right after the thread starts, without waiting for the load.
        AnalyticsTracker.trackScreen("[PFX]karaokes_screen[SFX]", this.getActivity());
        // Reset on the main thread as soon as the view is set up, while the background load may
        // still be running.
        HomeActivity.transitioning = false;
    }

    @Override
    public final String getTitle() {
        // Returns an empty string when detached, because getString needs an attached context.
        if (this.getActivity() == null) return "";
        return this.getString(R.string.karaokes);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Registers with HomeActivity and sets up its toolbar on containerView; in any other host
        // nothing happens.
        if (!(this.getActivity() instanceof HomeActivity)) return;
        HomeActivity homeActivity = (HomeActivity)this.getActivity();
        homeActivity.addListener(this);
        homeActivity.initToolbar(this.containerView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The non-short-circuit & evaluates both sides, but instanceof is already false for null,
        // so the result matches &&.
        if (!(this.getActivity() != null & this.getActivity() instanceof HomeActivity)) return;
        ((HomeActivity)this.getActivity()).hideLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.getActivity() != null & this.getActivity() instanceof HomeActivity) {
            ((HomeActivity)this.getActivity()).hideLoading();
        }
        // Restores the plain view of the selected tab; any exception, for example tabLayout still
        // being null because loading never finished, is ignored.
        try {
            this.hideTabContent(this.tabLayout.getTabAt(this.tabLayout.getSelectedTabPosition()), this.tabLayout.getTabAt(this.tabLayout.getSelectedTabPosition()).getText().toString());
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Puts an icon glyph in FontManager typeface 0 beside the given text on the currently selected
     * tab, then enables the listener handlers so that leaving or reselecting the tab reverts it
     * through hideTabContent.
     */
    public final void showHeader(String text) {
        LinearLayout linearLayout = new LinearLayout(this.getContext());
        TextView textView = new TextView(this.getContext());
        textView.setTypeface(FontManager.getInstance().getTypeface(this.getActivity(), 0));
        textView.setText("\uf335");
        GothamRoundedMediumTV gothamRoundedMediumTV = new GothamRoundedMediumTV(this.getContext());
        gothamRoundedMediumTV.setText(text);
        linearLayout.addView(textView);
        linearLayout.addView(gothamRoundedMediumTV);
        this.tabLayout.getTabAt(this.tabLayout.getSelectedTabPosition()).setCustomView(linearLayout);
        this.tabEventsEnabled = true;
    }

    /**
     * Replaces the custom view of the tab at the given tab's position with the given text and turns
     * tab events off.
     */
    public final void hideTabContent(TabLayout.Tab tab, String text) {
        // Returns when detached without changing anything, leaving tabEventsEnabled as it was.
        if (!(this.getContext() != null)) return;
        LinearLayout linearLayout = new LinearLayout(this.getContext());
        GothamRoundedMediumTV gothamRoundedMediumTV = new GothamRoundedMediumTV(this.getContext());
        gothamRoundedMediumTV.setText(text);
        linearLayout.addView(gothamRoundedMediumTV);
        this.tabLayout.getTabAt(tab.getPosition()).setCustomView(linearLayout);
        // Clearing the flag stops the unselect and reselect handlers from acting until showHeader
        // sets it again.
        this.tabEventsEnabled = false;
    }
}
