/*
 * Drives the search flow under Robolectric: sign in through the SignedInHome helpers, open
 * SearchActivity either from home's search box or from a built intent, then read each tab's result
 * grid. Two static helpers carry the shared path. search builds and sets up a SearchActivity from
 * a keyword and an origin extra. results waits until the pager's FragmentAdapter has a view for
 * the requested tab, then returns that tab's GridView adapter. App-wide state such as
 * AppConfig.resultList and the karaoke info loaded into App is read back after the user actions.
 */
package com.telmenia.redkaraoke.singrecord.search;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.rows;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.signIn;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.started;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.FragmentAdapter;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.player.ChooseSingRecord;
import com.telmenia.redkaraoke.singrecord.profile.ListProfileActivity;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.LoadService;
import com.telmenia.redkaraoke.singrecord.videoComments.CommentsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs on the Robolectric runner, so activities, views and started intents are simulated on the
 * JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** From home's search icon: typing a song and Enter opens the results on the karaoke tab; a result opens the sing screen. */
    @Test
    public void searchSongsFromHomeAndOpenAResult() throws Exception {
        HomeActivity home = signIn("anna", "anna123");
        View icon = home.findViewById(R.id.icRight);
        // The icon's click listener is checked first because performClick does nothing on a view
        // that has no listener yet.
        until(icon::hasOnClickListeners);
        icon.performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.seachLayout).getVisibility());
        AutoCompleteTextView box = home.findViewById(R.id.searchBox);
        box.setText("morning");
        // Only an Enter key-down is dispatched, and it is what submits the typed text.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // started returns the intent home fired for SearchActivity; its origen extra picks the
        // tab, and the search layout must be hidden again after submitting.
        Intent intent = started(SearchActivity.class);
        assertEquals("song", intent.getStringExtra("origen"));
        assertEquals(View.GONE, home.findViewById(R.id.seachLayout).getVisibility());

        // Robolectric records started activities without launching them, so the intent is fed into
        // a newly built SearchActivity.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ListAdapter songs = results(search, 0);
        assertEquals("[Morning Light]", rows(songs, R.id.songTitle).toString());
        // A throwaway GridView serves as the parent for getView. Clicking row 0 should start the
        // sing-or-record chooser and load that song's karaoke info into App.
        songs.getView(0, null, new GridView(search)).performClick();
        started(ChooseSingRecord.class);
        // The id is compared as a string, so the expected value is 1001 whatever numeric type
        // getKaraokeId returns.
        assertEquals("1001", String.valueOf(com.telmenia.redkaraoke.singrecord.App.getInstance().loadKaraokeInfo().getKaraokeId()));
    }

    /** Each origin searches its own kind and opens on its tab: users open a profile, recordings their page, sing-alongs and open duets list theirs. */
    @Test
    public void eachKindIsSearchedOnItsTab() throws Exception {
        signIn("bob", "bob123");
        // The user origin lands on tab 4. The pager's current item is checked as well, so a search
        // that filled the right grid but showed another tab would fail.
        SearchActivity users = search("car", "user");
        ListAdapter found = results(users, 4);
        assertEquals(4, ((ViewPager) users.findViewById(R.id.pager)).getCurrentItem());
        // The row list is passed as the failure message so a miss prints what was found, since car
        // can match several users.
        assertTrue(rows(found, R.id.userName).toString(), rows(found, R.id.userName).contains("carla"));
        // carla's row index picks the view, and the click goes to its profile_item child rather
        // than to the row itself.
        found.getView(rows(found, R.id.userName).indexOf("carla"), null, new GridView(users)).findViewById(R.id.profile_item).performClick();
        assertEquals("carla", started(ListProfileActivity.class).getStringExtra("username"));

        SearchActivity recs = search("thunder", "rec");
        ListAdapter recordings = results(recs, 3);
        assertEquals(3, ((ViewPager) recs.findViewById(R.id.pager)).getCurrentItem());
        // seed stays -1 when no row has song id 5002, so the loop both checks every title and
        // locates that row.
        int seed = -1;
        for (int i = 0; i < recordings.getCount(); i++) {
            assertEquals("Thunder Road Trip", rows(recordings, R.id.songTitle).get(i));
            if (((SongItem) recordings.getItem(i)).getSongId().equals("5002")) seed = i;
        }
        // The row's linearButton opens the comments screen, which is expected with recid 5002.
        recordings.getView(seed, null, new GridView(recs)).findViewById(R.id.linearButton).performClick();
        assertEquals("5002", started(CommentsActivity.class).getStringExtra("recid"));

        // Sing-alongs sit on tab 1, and only a non-empty count is checked.
        assertTrue(results(search("noche", "singalong"), 1).getCount() > 0);
        // Open duets sit on tab 2; the two queries are summed, so either phrase finding a duet is
        // enough.
        assertTrue(results(search("second voice", "openduet"), 2).getCount() + results(search("two hearts", "openduet"), 2).getCount() > 0);
    }

    /** No match leaves every tab empty and says so; an empty search still opens the screen and lists what the server holds. */
    @Test
    public void noResultsAndEmptySearch() throws Exception {
        signIn("carla", "carla123");
        // System.nanoTime makes the keyword unique, for example zzqx followed by a long run of
        // digits, so no stored song can match it.
        SearchActivity none = search("zzqx" + System.nanoTime(), "song");
        assertEquals(0, results(none, 0).getCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.no_results).getVisibility());
        SearchActivity empty = search("", "song");
        assertTrue(results(empty, 0).getCount() >= 6);
        assertEquals(View.GONE, empty.findViewById(R.id.no_results).getVisibility());
    }

    /** Suggestions: the load service started at launch fetches the word list; the search box offers it and picking one searches it. */
    @Test
    public void suggestionsComeFromTheLoadServiceAndSearch() throws Exception {
        HomeActivity home = signIn("anna", "anna123");
        Intent service;
        // Started services are drained until the LoadService intent is reached. If none was
        // started, service ends up null and the next line fails.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && !service.getComponent().getClassName().equals(LoadService.class.getName())) { }
        // Robolectric does not run started services, so the test builds LoadService and calls
        // onStartCommand itself with start id 1.
        Robolectric.buildIntentService(LoadService.class, service).create().get().onStartCommand(service, 0, 1);
        // The word list lands in the static AppConfig.resultList, and the check waits for a known
        // title rather than a count.
        until(() -> AppConfig.resultList.contains("Morning Light"));
        View icon = home.findViewById(R.id.icRight);
        until(icon::hasOnClickListeners);
        icon.performClick();
        AutoCompleteTextView box = home.findViewById(R.id.searchBox);
        // The box's adapter must offer at least every loaded word.
        assertTrue(box.getAdapter().getCount() >= AppConfig.resultList.size());
        box.setText("Morning Light");
        // The listener is called directly with a null parent and view and position 0, and the
        // expected keywords equal the text set just before.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Morning Light", started(SearchActivity.class).getStringExtra("keywords"));
    }

    /**
     * Builds SearchActivity straight from an intent with the keywords and origen extras, without
     * going through home. keywords may be empty, and origin selects the tab as in the tests above.
     */
    static SearchActivity search(String keywords, String origin) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("keywords", keywords).putExtra("origen", origin);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /** The result grid's adapter of the tab at this position, once the search has filled the pager. */
    static ListAdapter results(SearchActivity search, int tab) throws Exception {
        ViewPager pager = search.findViewById(R.id.pager);
        // The instanceof check comes first because until the search answers the pager may hold no
        // adapter or another kind. The tab's fragment also needs a created view before its grid
        // can be found.
        until(() -> pager.getAdapter() instanceof FragmentAdapter && ((FragmentAdapter) pager.getAdapter()).getItem(tab).getView() != null);
        return ((GridView) ((FragmentAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.gridView)).getAdapter();
    }
}
