/*
 * Shows the open-duets section of the home screen. A background task built in onViewCreated and
 * run in onResume loads duet tab data. When it completes, a tabbed ViewPager is set up in the
 * hosting activity. The duet list is fetched once and cached in HomeSessionCache for later loads.
 * The activity's loading indicator is shown before the load and hidden once the pager is set up,
 * on pause and on destroy.
 */
package com.telmenia.redkaraoke.singrecord.home.duetRecording;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.TitleProvider;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.home.HomeSessionCache;
import com.telmenia.redkaraoke.singrecord.home.HomeTabStyler;
import com.telmenia.redkaraoke.singrecord.home.SampleFragmentPagerAdapter;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.api.TabXmlParser;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

public class DuetRecordingFragment extends Fragment implements TitleProvider {

    private ViewPager pager;
    private SampleFragmentPagerAdapter pagerAdapter;
    private TabLayout tabs;

    private AsyncTask<String, String, String> loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_duetrecording, container, false);
    }

    @Override
    public void onViewCreated(View arg0, Bundle savedInstanceState) {
        super.onViewCreated(arg0, savedInstanceState);

        // Registers this fragment as the current one and binds the toolbar to this view's
        // container. Both steps are skipped when another activity hosts the fragment.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).switchFragment(DuetRecordingFragment.this);
            ((HomeActivity) getActivity()).initToolbar(arg0.findViewById(R.id.container));
        }

        try {
            Crashlytics.setUserIdentifier(UserSession.getInstance().getUserProfile().strUserProfileID);
        } catch (Exception ex) {
            // Do nothing
        }

        if ((getActivity() != null && !getActivity().isFinishing()) && (getActivity() instanceof HomeActivity)) {
            ((HomeActivity) getActivity()).showLoading();
        }

        final Fragment fragment = this;

        loadTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {

                RedKaraokeWebService wsMethods = new RedKaraokeWebService();

                // The network call for "duet" happens only while the cache holds no list. A null
                // response leaves the cache empty, so the next load tries again.
                if (HomeSessionCache.getInstance().getOpenDuetList() == null) {
                    TabXmlParser karaokeCallResponse = wsMethods.getHomeRecordings("duet", "0", getActivity());
                    HomeSessionCache.getInstance().setOpenDuetList(karaokeCallResponse);
                }

                tabXml = HomeSessionCache.getInstance().getOpenDuetList();

                return "";
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute((String) o);

                // Nothing is done if the fragment was detached while the load ran.
                if (getActivity() != null) {

                    pager = (ViewPager) getActivity().findViewById(R.id.main_pager);

                    if (pager != null) {

                        // Up to three pages on each side of the current one are kept alive.
                        pager.setOffscreenPageLimit(3);

                        pagerAdapter = new SampleFragmentPagerAdapter(getActivity().getSupportFragmentManager(), getActivity(), tabXml, fragment);
                        pager.setAdapter(pagerAdapter);

                        tabs = (TabLayout) getActivity().findViewById(R.id.tabs);
                        // Clearing first stops tabs from an earlier adapter from lingering.
                        // setupWithViewPager then creates one tab per page of the new adapter.
                        tabs.removeAllTabs();
                        HomeTabStyler.getInstance();
                        tabs.setTabTextColors(Color.BLACK, Color.BLACK);
                        tabs.setupWithViewPager(pager);

                        HomeTabStyler.getInstance();
                        FontManager.getInstance().getTypeface(getActivity(), 1);
                        HomeTabStyler.applyTabStyle(tabs);
                        HomeTabStyler.getInstance().equalizeTabWidths(tabs);

                        // The indicator is hidden only inside this branch, so when main_pager is
                        // missing it stays shown until onPause or onDestroy hides it.
                        if ((getActivity() != null && !getActivity().isFinishing()) && (getActivity() instanceof HomeActivity)) {
                            ((HomeActivity) getActivity()).hideLoading();
                        }

                        // The pager becomes visible only after its adapter and tabs are ready.
                        pager.setVisibility(View.VISIBLE);
                    }
                }
            }

            TabXmlParser tabXml;
        };

        // The static flag is cleared once view setup is done, before the load has run.
        HomeActivity.transitioning = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Starts the load. An AsyncTask can execute only once, so a later resume on the same
            // view throws here, and the empty catch leaves the existing pager as it is.
            loadTask.execute("duet");
        } catch (Exception ex) {

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes tab widths for the new screen width. The tabs field is assigned only after a
        // load has found main_pager.
        HomeTabStyler.getInstance().equalizeTabWidths(tabs);
    }

    @Override
    public String getTitle() {
        if (getActivity() != null) {
            // Returns an empty title when detached, since getString needs an attached fragment.
            return getString(R.string.duetRecordings);
        }

        return "";
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the indicator in case the fragment is paused before the load completes.
        if ((getActivity() != null) & (getActivity() instanceof HomeActivity)) {
            ((HomeActivity) getActivity()).hideLoading();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if ((getActivity() != null) & (getActivity() instanceof HomeActivity)) {
            ((HomeActivity) getActivity()).hideLoading();
        }
    }

}
