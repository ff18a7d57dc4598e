/*
 * Home screen fragment for video recordings. When its view is created it registers with
 * HomeActivity, shows the loading indicator and builds a background task that takes the tab list
 * from the session cache or the web service. onResume runs that task, and its result fills the
 * activity's pager and tab bar before loading is hidden.
 */
package com.telmenia.redkaraoke.singrecord.home.videoRecording;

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

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.TitleProvider;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.home.HomeSessionCache;
import com.telmenia.redkaraoke.singrecord.home.HomeTabStyler;
import com.telmenia.redkaraoke.singrecord.home.SampleFragmentPagerAdapter;
import com.telmenia.redkaraoke.singrecord.util.api.TabXmlParser;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

/**
 * Same flow as the audio and duet recordings screens, for video recordings.
 */
public class VideoRecordingFragment extends Fragment implements TitleProvider {

    private ViewPager pager;
    private TabLayout tabs;
    /**
     * Built in onViewCreated and run in onResume; an AsyncTask instance can run only once.
     */
    private AsyncTask<Object, Object, TabXmlParser> loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audiorecording, container, false);
    }

    @Override
    public void onViewCreated(View arg0, Bundle savedInstanceState) {
        super.onViewCreated(arg0, savedInstanceState);
        // The HomeActivity steps run only when this fragment is hosted by HomeActivity; the load
        // task is set up either way.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).switchFragment(this);
            ((HomeActivity) getActivity()).initToolbar(arg0.findViewById(R.id.container));
            ((HomeActivity) getActivity()).showLoading();
        }
        final Fragment fragment = this;
        loadTask = new AsyncTask<Object, Object, TabXmlParser>() {
            @Override
            protected TabXmlParser doInBackground(Object... params) {
                // Fetches only when the cache is empty. Once a list is stored, every later load in
                // the session returns the cached TabXmlParser without a network call.
                if (HomeSessionCache.getInstance().getSingAlongList() == null) {
                    HomeSessionCache.getInstance().setSingAlongList(RedKaraokeWebService.getHomeRecordings("video", "0", getActivity()));
                }
                return HomeSessionCache.getInstance().getSingAlongList();
            }

            @Override
            protected void onPostExecute(TabXmlParser tabXml) {
                // The fragment may be detached by the time the task finishes; returning here
                // avoids using a null activity.
                if (getActivity() == null) return;
                pager = (ViewPager) getActivity().findViewById(R.id.main_pager);
                if (pager != null) {
                    pager.setVisibility(View.VISIBLE);
                    // Keeps three pages on each side of the current one alive, so nearby tabs are
                    // not recreated when the user swipes.
                    pager.setOffscreenPageLimit(3);
                    pager.setAdapter(new SampleFragmentPagerAdapter(getActivity().getSupportFragmentManager(), getActivity(), tabXml, fragment));
                    tabs = (TabLayout) getActivity().findViewById(R.id.tabs);
                    // The tab bar is cleared, coloured black in both states and linked to the
                    // pager. It is then styled, with tab widths equalised last.
                    tabs.removeAllTabs();
                    tabs.setTabTextColors(Color.BLACK, Color.BLACK);
                    tabs.setupWithViewPager(pager);
                    HomeTabStyler.applyTabStyle(tabs);
                    HomeTabStyler.equalizeTabWidths(tabs);
                }
                if (!getActivity().isFinishing() && getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).hideLoading();
                }
            }
        };
        // Clears HomeActivity's shared transitioning flag as soon as the view exists, before the
        // data has loaded.
        HomeActivity.transitioning = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On a later resume the same task is executed again. AsyncTask then throws
        // IllegalStateException, which this empty catch absorbs, so the pager stays as first
        // built.
        try {
            loadTask.execute();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Tab widths are recomputed for the new screen width after a rotation or resize.
        HomeTabStyler.equalizeTabWidths(tabs);
    }

    @Override
    public String getTitle() {
        // Returns an empty title when detached, since getString needs an attached activity.
        return getActivity() != null ? getString(R.string.videoRecordings) : "";
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the loading indicator on pause, so it is not left showing if the task has not
        // finished.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).hideLoading();
        }
    }
}
