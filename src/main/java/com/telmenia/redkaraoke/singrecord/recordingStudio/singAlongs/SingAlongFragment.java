/*
 * Shows the sing-along catalogue as a tabbed pager inside the home screen. Once its view exists,
 * the fragment registers with a HomeActivity host, shows that host's loading indicator and starts
 * a worker thread. The worker fills static AppConfig fields with the karaoke menu, genres and
 * languages, fetching each only when needed. It then posts back to the UI thread, which finds the
 * pager and tab strip in the activity's layout, attaches a KaraokesPagerAdapter built from the
 * cached menu, styles the tabs and hides the indicator. addTabWithLabel and resetTabLabel swap a
 * tab's custom view and flip customTabsActive, which decides whether leaving or reselecting a tab
 * resets its cached RecordingFragment.
 */
package com.telmenia.redkaraoke.singrecord.recordingStudio.singAlongs;

import android.app.Dialog;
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

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.TitleProvider;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.home.HomeTabStyler;
import com.telmenia.redkaraoke.singrecord.recordingStudio.KaraokesPagerAdapter;
import com.telmenia.redkaraoke.singrecord.recordingStudio.RecordingFragment;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.util.GothamRoundedMediumTV;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;
import com.telmenia.redkaraoke.singrecord.util.api.TabListParser;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

public class SingAlongFragment extends Fragment implements TitleProvider {

    private ViewPager pager;
    public static int visitCount = 0;
    public static int loadFlag=0;
    private TabLayout tabLayout;
    /**
     * True between a call to addTabWithLabel and the next resetTabLabel; while it is false, the
     * tab listener leaves tabs and their fragments alone.
     */
    private boolean customTabsActive = false;
    /**
     * Holds the dialog returned by RecordDialogs.showMicVideoPromo in onResume, which onPause
     * dismisses again.
     */
    private Dialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("VideoRecording", "onCreateView");
        // Only the fragment's own layout is inflated here; the pager and tab strip used later are
        // looked up through the activity, not through this view.
        View view = inflater.inflate(R.layout.recording_studio_singalong, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppConfig.recordingChannels++;
        super.onCreate(savedInstanceState);

        // The host is told to switch to this fragment and is given the container view for its
        // toolbar; any other host skips this and also gets no pager setup below.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).switchFragment(this);
            ((HomeActivity) getActivity()).initToolbar(view.findViewById(R.id.container));
        }

        // The loading indicator is only shown when the host is a HomeActivity.
        if(getActivity() instanceof HomeActivity){
            ((HomeActivity)getActivity()).showLoading();
        }
        // Kept so the inner runnables can hand this fragment to the pager adapter, since inside
        // them this refers to the Runnable.
        final SingAlongFragment fragment = this;
        // The network calls run off the UI thread, and their results go into static AppConfig
        // fields so that later instances can reuse them.
        new Thread(new Runnable() {
            public void run() {
                long timestart = System.currentTimeMillis();
                // While AppConfig.profileTask stays non-null, later visits reuse the menu without
                // a new request.
                if (AppConfig.profileTask == null) {
                    AppConfig.profileTask = RedKaraokeWebService.getKaraokesMenu("1", getActivity());
                }
                // Genres and languages are refetched only when downloadUrl differs from songTitle,
                // ignoring case. Copying songTitle into downloadUrl afterwards makes the next
                // visit skip them until songTitle changes.
                if (!AppConfig.downloadUrl.equalsIgnoreCase(AppConfig.songTitle)) {
                    AppConfig.primaryApiRequest = RedKaraokeWebService.getGenres();
                    AppConfig.secondaryApiRequest = RedKaraokeWebService.getLanguages();
                    AppConfig.downloadUrl = AppConfig.songTitle;
                }
                // Captured in a final local so the UI runnable can pass it to the adapter.
                final TabListParser x = AppConfig.profileTask;
                // The fragment may have been detached while the requests ran; then there is no
                // activity to post to, and the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the activity can go away between posting this
                        // runnable and running it.
                        if (getActivity() != null && getActivity() instanceof HomeActivity) {
                            pager = (ViewPager) getActivity().findViewById(R.id.main_pager);

                            if (pager != null) {
                                // Keeps up to three pages on each side of the current one alive,
                                // so switching tabs does not rebuild them.
                                pager.setOffscreenPageLimit(3);

                                KaraokesPagerAdapter adapter = new KaraokesPagerAdapter(getActivity(),
                                        fragment,
                                        getActivity().getSupportFragmentManager(), x);

                                pager.setAdapter(adapter);

                                tabLayout = (TabLayout) getActivity().findViewById(R.id.tabs_recording_studio_singalong);
                                // Clears tabs left from any earlier setup before
                                // setupWithViewPager creates one tab per adapter page.
                                tabLayout.removeAllTabs();
                                HomeTabStyler.getInstance();
                                // The same color is passed for normal and selected text, so the
                                // selected tab is not marked by its text color.
                                tabLayout.setTabTextColors(-16777216, -16777216);
                                tabLayout.setupWithViewPager(pager);

                                // Style the tabs
                                HomeTabStyler.getInstance();
                                FontManager.getInstance().getTypeface(getActivity(), 1);
                                HomeTabStyler.applyTabStyle(tabLayout);

                                // Equalize tab widths
                                HomeTabStyler.getInstance();
                                HomeTabStyler.equalizeTabWidths(tabLayout);

                                // Add tab selection listener
                                tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                    @Override
                                    public void onTabSelected(final TabLayout.Tab tab) {
                                        // Keeps the pager in step with taps on the tab strip.
                                        pager.setCurrentItem(tab.getPosition());
                                    }

                                    @Override
                                    public void onTabUnselected(final TabLayout.Tab tab) {
                                        // When leaving a tab that carries the icon label from
                                        // addTabWithLabel, its plain label is restored and the
                                        // RecordingFragment cached for that position is reset. Any
                                        // failure, such as a missing fragment or one of another
                                        // type, is ignored.
                                        if (customTabsActive) {
                                            resetTabLabel(tab, tab.getText().toString());
                                            try {
                                                pager.getAdapter();
                                                RecordingFragment fragment = (RecordingFragment) KaraokesPagerAdapter.getCachedFragment(tab.getPosition());
                                                fragment.reset();
                                            } catch (Exception e) {
                                            }
                                        }
                                    }

                                    @Override
                                    public void onTabReselected(final TabLayout.Tab tab) {
                                        // Reselecting a tab that carries the icon label clears it
                                        // the same way as leaving it.
                                        if (customTabsActive) {
                                            resetTabLabel(tab, tab.getText().toString());
                                            try {
                                                pager.getAdapter();
                                                RecordingFragment fragment = (RecordingFragment) KaraokesPagerAdapter.getCachedFragment(tab.getPosition());
                                                fragment.reset();
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                });

                                ((HomeActivity) getActivity()).hideLoading();
                                // The pager is made visible only after its adapter and tabs are
                                // ready.
                                pager.setVisibility(View.VISIBLE);

                            }
                            // Measures from the start of the worker thread to the end of UI setup,
                            // network time included; it is logged only for a HomeActivity host.
                            long timeAll = System.currentTimeMillis() - timestart;
                            Log.d("TIME", "time all: " + timeAll);
                        }
                    }
                });
            }
        }).start();
        // Cleared on the UI thread right after the worker starts, not after loading finishes.
        HomeActivity.transitioning = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new promo dialog is created on every resume and stored for onPause to dismiss.
        loadingDialog = RecordDialogs.showMicVideoPromo(getActivity());
        // Counted on each resume as well as in onViewCreated.
        AppConfig.recordingChannels++;
    }

    @Override
    public void onPause() {
        // Null when RecordDialogs returned no dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Hides the host's loading indicator, so it does not stay up when the user leaves before
        // the worker's UI step has run.
        if(getActivity()!=null&getActivity() instanceof HomeActivity){
            ((HomeActivity)getActivity()).hideLoading();
        }
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(getActivity()!=null&getActivity() instanceof HomeActivity){
            ((HomeActivity)getActivity()).hideLoading();
        }
    }

    @Override
    public final String getTitle() {
        // getString needs an attached fragment, so a detached one returns an empty title.
        if (getActivity() != null) {
            return getString(R.string.sing_alongs);
        }
        return "";
    }

    /**
     * Puts a custom view with an icon and the label on a tab.
     */
    public final void addTabWithLabel(String label) {
        // Replaces the view of the currently selected tab with an icon plus the label, and sets
        // customTabsActive so that the listener undoes it later. The UI step in onViewCreated must
        // have run first, because tabLayout is assigned there and a tab must be selected.
        if (getContext() != null) {
            // The tab
            LinearLayout ll = new LinearLayout(getContext());

            // Left icon
            TextView icon = new TextView(getContext());
            FontManager fontManager = FontManager.getInstance();
            icon.setTypeface(fontManager.getTypeface(getActivity(), 0));
            icon.setText("\uf335");

            // The teksti
            GothamRoundedMediumTV text = new GothamRoundedMediumTV(getContext());
            text.setText(label);

            // Compile the tab
            ll.addView(icon);
            ll.addView(text);

            tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).setCustomView(ll);
            customTabsActive = true;
        }
    }

    /**
     * Gives the tab a view holding only the label, dropping the icon added by addTabWithLabel, and
     * clears customTabsActive; nothing happens when the fragment has no context.
     */
    public final void resetTabLabel(TabLayout.Tab tab, String label) {
        if (getContext() != null) {
            // The tab
            LinearLayout ll = new LinearLayout(getContext());

            // The teksti
            GothamRoundedMediumTV text = new GothamRoundedMediumTV(getContext());
            text.setText(label);

            // Compile the tab
            ll.addView(text);

            // The label view built above replaces the custom view of the tab at the same position.
            tabLayout.getTabAt(tab.getPosition()).setCustomView(ll);
            customTabsActive = false;
        }
    }

}
