/*
 * Shows search results for the keywords passed in the launching Intent, as pages with one result
 * category each. onCreate reads the keywords and the origin category (defaulting to song), sets up
 * the toolbar icons, shows a loading dialog and starts a worker thread that calls
 * RedKaraokeWebService.searchEngine. The worker posts back to the UI thread, which builds a
 * SearchFragment per category and attaches them to the pager through a FragmentAdapter. It then
 * opens the page matching the origin and either links the tab strip or shows a no-results view.
 * The origin also picks the screen name sent to AnalyticsTracker.
 */
package com.telmenia.redkaraoke.singrecord.search;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.FragmentAdapter;
import com.telmenia.redkaraoke.singrecord.analytics.AnalyticsDispatcher;
import com.telmenia.redkaraoke.singrecord.analytics.SearchEvent2;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.util.ActivityUtils;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;
import com.telmenia.redkaraoke.singrecord.util.api.ResponseParser;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

public class SearchActivity extends FragmentActivity {

    /**
     * Search text from the keywords extra; it is shown as the title and sent with the request.
     */
    private String keywords;
    /**
     * The category the search started from. The values song, singalong, openduet, rec and user
     * each pick a starting page and an analytics screen; any other value leaves the first page
     * showing and tracks no screen.
     */
    private String origin;
    /**
     * Filled by the worker thread; the null check there keeps an existing result from being
     * fetched again.
     */
    private ResponseParser searchResults;
    private SearchActivity activity;
    /**
     * Shown while the search runs; it is dismissed by the worker and again in onResume and
     * onPause.
     */
    private LoadingDialog loadingDialog;
    /**
     * Promo dialog created in onResume and dismissed in onPause.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        activity = this;
        Intent i = getIntent();
        keywords = i.getStringExtra("keywords");
        try {
            origin = i.getStringExtra("origen");
        } catch (Exception ex) {

        }
        // Guarantees a non-null origin, which the string switches below need, because switching on
        // a null String throws.
        if (origin == null || origin.isEmpty()) {
            origin = "song";
        }
        ActivityUtils util = new ActivityUtils();
        util.applyTabStyle(this);
        FontManager fontManager = FontManager.getInstance();
        Typeface google = fontManager.getTypeface(this, 0);
        try {
            // Capitalises only the first letter before logging, so rock becomes Rock. A null or
            // empty keyword throws, and the catch then skips the analytics event.
            String tmpKeyword = keywords.substring(0, 1).toUpperCase() + keywords.substring(1);
            AnalyticsDispatcher.dispatch(new SearchEvent2(tmpKeyword, origin));
        }catch(Exception ex){

        }
        final TextView searchBack = (TextView) findViewById(R.id.icLeft);
        searchBack.setTypeface(google);
        searchBack.setText("\uF135");
        searchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon simply closes the activity.
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.TextTitle);
        title.setText(keywords);

        TextView search = (TextView) findViewById(R.id.icRight);
        search.setTypeface(google);
        search.setText("\uF317");
        // The search and close icons get listeners bound to the activity's content view; only the
        // search listener also receives origin.
        search.setOnClickListener(new OpenSearchListener(this, getWindow().getDecorView().findViewById(android.R.id.content), origin));

        TextView arrowUp = (TextView) findViewById(R.id.icArrowUp);
        // Both arrows are hidden on this screen.
        arrowUp.setVisibility(View.GONE);

        TextView arrowDown = (TextView) findViewById(R.id.icArrowDown);
        arrowDown.setVisibility(View.GONE);

        final TextView close = (TextView) findViewById(R.id.searchBack);
        close.setTypeface(google);
        close.setText("\uF1E1");
        close.setOnClickListener(new CloseSearchListener(this, getWindow().getDecorView().findViewById(android.R.id.content)));

        loadingDialog = new LoadingDialog(activity, R.string.loading);
        // Avoids showing a dialog window for an activity that is already going away.
        if (!activity.isFinishing()) {
            loadingDialog.show();
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (searchResults == null) {
                        // Runs on the worker thread, because a network call on the UI thread would
                        // block it.
                        searchResults = RedKaraokeWebService.searchEngine(keywords, origin, "20", "0", 0);
                    }

                    // Views and fragments may only be touched on the UI thread, so the result is
                    // handed over here.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ViewPager pager = (ViewPager) findViewById(R.id.pager);
                                if (pager != null) {
                                    // Keeps three pages on each side of the current one alive, so
                                    // with five pages all of them can stay built.
                                    pager.setOffscreenPageLimit(3);
                                }
                                // Each fragment is configured through setters before it is added,
                                // and the order of the addFragment calls below sets the page
                                // order.
                                FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());

                                //Songs Fragment
                                SearchFragment songsFragment = new SearchFragment();
                                songsFragment.setCategory("song");
                                songsFragment.setKeywords(keywords);
                                songsFragment.setResults(searchResults.getSongs());

                                //SingALongs Fragment
                                SearchFragment singAlonsFragment = new SearchFragment();
                                // The sing-along page is filled only when this check passes, and
                                // the same check guards its addFragment call further down.
                                if (!"rk".equalsIgnoreCase("tcms")) {
                                    singAlonsFragment.setCategory("singalong");
                                    singAlonsFragment.setKeywords(keywords);
                                    singAlonsFragment.setResults(searchResults.getSingAlongSongs());
                                }

                                //Duets Fragment
                                SearchFragment duetsFragment = new SearchFragment();
                                duetsFragment.setCategory("openduet");
                                duetsFragment.setKeywords(keywords);
                                duetsFragment.setResults(searchResults.getDuets());

                                //Recording Fragment
                                SearchFragment recordingsFragment = new SearchFragment();
                                recordingsFragment.setCategory("rec");
                                recordingsFragment.setKeywords(keywords);
                                recordingsFragment.setResults(searchResults.getRecordings());

                                //Users Fragment
                                SearchFragment usersFragment = new SearchFragment();
                                usersFragment.setCategory("user");
                                usersFragment.setKeywords(keywords);
                                usersFragment.setResults(searchResults.getUsers());
                                // The page order is karaokes, sing-alongs when added, open duets,
                                // recordings, then users.
                                adapter.addFragment(songsFragment, getString(R.string.karaokes));
                                if (!"rk".equalsIgnoreCase("tcms")) {
                                    adapter.addFragment(singAlonsFragment, getString(R.string.sing_alongs));
                                }
                                adapter.addFragment(duetsFragment, getString(R.string.open_duets));
                                adapter.addFragment(recordingsFragment, getString(R.string.recordings));
                                adapter.addFragment(usersFragment, getString(R.string.users));
                                pager.setAdapter(adapter);

                                // The whichflavor string resource selects the index table. For
                                // tcms the indices assume no sing-along page, so open duets is 1,
                                // recordings 2 and users 3; otherwise sing-alongs takes 1 and the
                                // rest move up by one. An origin that is not listed leaves the
                                // pager on page 0.
                                if (getString(R.string.whichflavor).equalsIgnoreCase("tcms")) {
                                    switch (origin) {
                                        case "song":
                                            pager.setCurrentItem(0);
                                            break;
                                        case "openduet":
                                            pager.setCurrentItem(1);
                                            break;
                                        case "rec":
                                            pager.setCurrentItem(2);
                                            break;
                                        case "user":
                                            pager.setCurrentItem(3);
                                            break;
                                    }
                                } else {
                                    switch (origin) {
                                        case "song":
                                            pager.setCurrentItem(0);
                                            break;
                                        case "singalong":
                                            pager.setCurrentItem(1);
                                            break;
                                        case "openduet":
                                            pager.setCurrentItem(2);
                                            break;
                                        case "rec":
                                            pager.setCurrentItem(3);
                                            break;
                                        case "user":
                                            pager.setCurrentItem(4);
                                            break;
                                    }
                                }

                                // Tabs are linked only when the five lists together hold at least
                                // one item. For example, sizes 0, 0, 2, 0, 0 sum to 2 and the tabs
                                // are shown, while all zeros show the no-results view instead.
                                if (searchResults.getSongs().size() + searchResults.getSingAlongSongs().size() + searchResults.getDuets().size()
                                        + searchResults.getRecordings().size() + searchResults.getUsers().size() > 0) {
                                    PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
                                    tabs.setViewPager(pager);
                                    tabs.setIndicatorHeight((int) getResources().getDimension(R.dimen.size5dp));
                                } else {
                                    TextView notFound = (TextView) findViewById(R.id.no_results);
                                    notFound.setVisibility(View.VISIBLE);
                                }

                            } catch (Exception ex) {
                                //don't do anything, notFound is not visible
                            }
                        }
                    });

                    // Runs on the worker thread right after the UI work is posted, so it may
                    // happen before the pages are built.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                } catch (Exception ex) {
                    // A failed search is logged to Crashlytics and no UI runnable is posted, so
                    // the pager stays empty.
                    Crashlytics.logException(ex);
                }
            }
        }).start();

        // Screen names are built from the origin, with the raw keywords appended as a query
        // parameter. This runs right after the worker starts and does not wait for results.
        switch (origin) {
            case "song":
                AnalyticsTracker.trackScreen("[PFX]search_karaoke[SFX]?keywords=" + keywords, this);
                break;
            case "singalong":
                AnalyticsTracker.trackScreen("[PFX]search_singalong[SFX]?keywords=" + keywords, this);
                break;
            case "openduet":
                AnalyticsTracker.trackScreen("[PFX]search_openduet[SFX]?keywords=" + keywords, this);
                break;
            case "rec":
                AnalyticsTracker.trackScreen("[PFX]search_recording[SFX]?keywords=" + keywords, this);
                break;
            case "user":
                AnalyticsTracker.trackScreen("[PFX]search_user[SFX]?keywords=" + keywords, this);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new promo dialog is shown on every resume and kept for onPause.
        progressDialog = RecordDialogs.showMicVideoPromo(this);
        // onResume follows onCreate, so the loading dialog shown there is dismissed here as well,
        // and again on each later resume.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both dialogs are dismissed when leaving, so neither stays attached to a paused activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
