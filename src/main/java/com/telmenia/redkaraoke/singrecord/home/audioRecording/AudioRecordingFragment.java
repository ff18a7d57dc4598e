/*
 * Shows the audio-recordings section of the home screen. A background load is built in
 * onViewCreated and started in onResume, and when it completes a tabbed ViewPager is built from
 * the loaded tab data. The recordings list is fetched once and kept in HomeSessionCache, so later
 * loads reuse it without a network call. The pager and tab bar are looked up in the hosting
 * activity, not in this fragment's view. The activity's loading indicator is shown before the load
 * and hidden after it, on pause and on destroy.
 */
package com.telmenia.redkaraoke.singrecord.home.audioRecording;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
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

public class AudioRecordingFragment extends Fragment implements TitleProvider {

    private ViewPager pager;
    private SampleFragmentPagerAdapter pagerAdapter;
    private TabLayout tabs;

    /**
     * Created per view in onViewCreated and run in onResume. An AsyncTask instance can execute
     * only once, so a second execute throws IllegalStateException, which onResume's catch absorbs.
     */
    private AsyncTask<String, String, String> loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audiorecording, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View arg0, Bundle savedInstanceState) {
        super.onViewCreated(arg0, savedInstanceState);

        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).switchFragment(AudioRecordingFragment.this);
            ((HomeActivity) getActivity()).initToolbar(arg0.findViewById(R.id.container));
        }

        // Any exception while reading the profile id only skips tagging crash reports with the
        // user; view setup goes on.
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

                // Only the first load fetches from the network. If the call returns null, the
                // cache stays empty and the next load fetches again.
                if (HomeSessionCache.getInstance().getKaraokeList() == null) {

                    TabXmlParser karaokeCallResponse = wsMethods.getHomeRecordings("audio", "0", getActivity());

                    HomeSessionCache.getInstance().setKaraokeList(karaokeCallResponse);
                }

                // Kept on the task so that onPostExecute, which runs on the main thread, can build
                // the pager from it.
                tabXml = HomeSessionCache.getInstance().getKaraokeList();

                return "";
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute((String) o);

                // The fragment may be detached by the time the background work ends, and then
                // nothing is touched.
                if (getActivity() != null) {
                    pager = (ViewPager) getActivity().findViewById(R.id.main_pager);

                    if (pager != null) {
                        pager.setVisibility(View.VISIBLE);
                        // Keeps three pages on each side of the current one alive instead of
                        // recreating them on each swipe.
                        pager.setOffscreenPageLimit(3);

                        pagerAdapter = new SampleFragmentPagerAdapter(getActivity().getSupportFragmentManager(), getActivity(), tabXml, fragment);
                        pager.setAdapter(pagerAdapter);

                        tabs = (TabLayout) getActivity().findViewById(R.id.tabs);
                        // Old tabs are cleared before setupWithViewPager rebuilds them from the
                        // new adapter's page titles.
                        tabs.removeAllTabs();
                        HomeTabStyler.getInstance();
                        tabs.setTabTextColors(Color.BLACK, Color.BLACK);
                        tabs.setupWithViewPager(pager);

                        HomeTabStyler.getInstance();
                        FontManager.getInstance().getTypeface(getActivity(), 1);
                        HomeTabStyler.applyTabStyle(tabs);
                        HomeTabStyler.getInstance().equalizeTabWidths(tabs);
                    }

                    // Reached even when main_pager was not found, so the indicator shown before
                    // the load is hidden either way.
                    if ((getActivity() != null && !getActivity().isFinishing()) && (getActivity() instanceof HomeActivity)) {
                        ((HomeActivity) getActivity()).hideLoading();
                    }

                    // Skipped when findViewById returned null, so a layout without main_pager
                    // is left untouched here.
                    if (pager != null) {
                        pager.setVisibility(View.VISIBLE);
                    }
                }
            }

            TabXmlParser tabXml;
        };

        HomeActivity.transitioning = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("VideoRecording", "onResume");
        try {
            // Runs the task built in onViewCreated. On a resume that reuses the same view, the
            // task has already run, so the exception from execute is swallowed and no reload
            // happens.
            loadTask.execute("audio");
        } catch (Exception ex) {

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Tab widths depend on the screen width, so they are recomputed after a rotation or
        // resize.
        HomeTabStyler.getInstance().equalizeTabWidths(tabs);
    }

    @Override
    public String getTitle() {
        if (getActivity() != null) {
            // getString needs an attached fragment, hence the empty title when detached.
            return getString(R.string.audioRecordings);
        }

        return "";
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the indicator in case the fragment leaves before the load finished. instanceof is
        // false for null, so the cast only runs on a HomeActivity.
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
