/*
 * Fills the activity's shared main pager and duet tab strip with open-duet categories.
 * onViewCreated registers with HomeActivity, shows loading and starts a background thread that
 * builds a TabListParser for the duets menu only when AppConfig.searchTask is null, caching it
 * there. When AppConfig.isMuted is set, null is cached instead, so a later view creation tries
 * again. On the UI thread the parser goes to a KaraokesPagerAdapter, the tabs are rebuilt and
 * styled, and loading is hidden; no tab header switching is done here.
 */
package com.telmenia.redkaraoke.singrecord.recordingStudio.openDuets;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.TitleProvider;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.home.HomeSongMarker;
import com.telmenia.redkaraoke.singrecord.home.HomeTabStyler;
import com.telmenia.redkaraoke.singrecord.recordingStudio.KaraokesPagerAdapter;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.api.TabListParser;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

public class ListOpenDuetsFragment
extends Fragment
implements TitleProvider, HomeSongMarker {
    /**
     * Activity views looked up after the load; both stay null until the UI-thread step runs.
     */
    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Log.d("VideoRecording", "onCreateView");
        return layoutInflater.inflate(R.layout.recording_studio_duets, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The same AppConfig counter that the karaoke list increments.
        AppConfig.recordingChannels++;
        // Toolbar setup and listener registration happen here, before the load, rather than in
        // onActivityCreated.
        if (this.getActivity() instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity)this.getActivity();
            homeActivity.addListener(this);
            homeActivity.initToolbar(view.findViewById(R.id.container));
        }
        if (this.getActivity() != null) {
            ((HomeActivity)this.getActivity()).showLoading();
        }
        new Thread(new Runnable(){

            @Override
            public final void run() {
                // A cached parser is reused as it stands, skipping all network setup and any
                // refresh.
                if (AppConfig.searchTask == null) {
                    FragmentActivity fragmentActivity = ListOpenDuetsFragment.this.getActivity();
                    TabListParser tabListParser;
                    if (AppConfig.isMuted) {
                        tabListParser = null;
                    } else {
                        // Web service state is set before the URL is built: the request type,
                        // cleared results and a duet menu count of zero.
                        RedKaraokeWebService.currentRequest = RedKaraokeWebService.RequestType.GET_DUETOS_MENU;
                        RedKaraokeWebService.resetResults();
                        RedKaraokeWebService.duetMenuCount = 0;
                        // The query carries the user's profile ID, AppConfig.songTitle as the
                        // language, 20 results and a start offset of 0, and buildUrl is called
                        // with true.
                        String string = RedKaraokeWebService.buildUrl(String.format("https://www.singing-service.example/api/recording_studio_duets.php?userid=%1$s&language=%2$s&results=20&next=0", UserSession.getInstance().getUserProfile().strUserProfileID, AppConfig.songTitle), true);
                        tabListParser = new TabListParser(string, fragmentActivity);
                    }
                    AppConfig.searchTask = tabListParser;
                }
                // Final copy for the UI-thread runnable; it is null when muted and is passed to
                // the adapter as it is.
                final TabListParser tabListParser = AppConfig.searchTask;
                if (ListOpenDuetsFragment.this.getActivity() != null) {
                    ListOpenDuetsFragment.this.getActivity().runOnUiThread(new Runnable(){

                        @Override
                        public final void run() {
                            // Checked again on the UI thread because the fragment can detach
                            // before the runnable runs.
                            if (ListOpenDuetsFragment.this.getActivity() != null && ListOpenDuetsFragment.this.getActivity() instanceof HomeActivity) {
                                ListOpenDuetsFragment.this.viewPager = (ViewPager)ListOpenDuetsFragment.this.getActivity().findViewById(R.id.main_pager);
                                if (ListOpenDuetsFragment.this.viewPager != null) {
                                    ListOpenDuetsFragment.this.viewPager.setOffscreenPageLimit(3);
                                    KaraokesPagerAdapter karaokesPagerAdapter = new KaraokesPagerAdapter(ListOpenDuetsFragment.this.getActivity(), ListOpenDuetsFragment.this, ListOpenDuetsFragment.this.getActivity().getSupportFragmentManager(), tabListParser);
                                    ListOpenDuetsFragment.this.viewPager.setAdapter(karaokesPagerAdapter);
                                    // This tab strip has its own id, separate from the one the
                                    // karaoke list uses.
                                    ListOpenDuetsFragment.this.tabLayout = (TabLayout)ListOpenDuetsFragment.this.getActivity().findViewById(R.id.tabs_recording_studio_duets);
                                    // Old tabs are cleared so that setupWithViewPager builds one
                                    // tab per adapter page.
                                    ListOpenDuetsFragment.this.tabLayout.removeAllTabs();
                                    HomeTabStyler.getInstance();
                                    ListOpenDuetsFragment.this.tabLayout.setTabTextColors(-16777216, -16777216);
                                    ListOpenDuetsFragment.this.tabLayout.setupWithViewPager(ListOpenDuetsFragment.this.viewPager);
                                    HomeTabStyler inst = HomeTabStyler.getInstance();
                                    TabLayout tabLayout = ListOpenDuetsFragment.this.tabLayout;
                                    FontManager.getInstance().getTypeface(ListOpenDuetsFragment.this.getActivity(), 1);
                                    inst.applyTabStyle(tabLayout);
                                    HomeTabStyler.getInstance();
                                    HomeTabStyler.getInstance().equalizeTabWidths(ListOpenDuetsFragment.this.tabLayout);
                                    ((HomeActivity)ListOpenDuetsFragment.this.getActivity()).hideLoading();
                                    // This block has no try, so hideLoading and this visibility
                                    // change are reached only if every call above succeeds.
                                    ListOpenDuetsFragment.this.viewPager.setVisibility(0);
                                }
                            }
                        }
                    });
                }
            }

        }).start();
        HomeActivity.transitioning = false;
    }

    @Override
    public final String getTitle() {
        // Empty when detached, because getString needs an attached context.
        if (this.getActivity() == null) return "";
        return this.getString(R.string.duetos);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // With &, both sides are evaluated, but instanceof is false for null, so the result is the
        // same as with &&.
        if (!(this.getActivity() != null & this.getActivity() instanceof HomeActivity)) return;
        ((HomeActivity)this.getActivity()).hideLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the loading indicator is hidden here; the tabs are left as they are.
        if (this.getActivity() != null & this.getActivity() instanceof HomeActivity) {
            ((HomeActivity)this.getActivity()).hideLoading();
        }
    }
}
