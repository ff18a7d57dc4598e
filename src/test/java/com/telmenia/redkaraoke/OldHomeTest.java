/*
 * Checks the older home tab as a guest. The test enters the hub from the start screen without a
 * login. Its Config shadows let Android's real TabHost run, so each tab embeds its own activity.
 * Taps on the home tab either switch tabs in place or start the featured duets list, and choosing
 * the My karaoke tab as a guest starts the start screen again.
 */
package com.telmenia.redkaraoke;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.tap;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static com.telmenia.redkaraoke.OldAppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.telmenia.api.DuetItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The older version's home tab (its own HomeActivity in RedKaraokeActivity's first tab), entered without a login. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, RealParent.class, NoSdkSandbox.class})
public class OldHomeTest {

    @After
    public void settle() {
        OldAppTesting.settled();
    }

    /** Its buttons switch tabs and open the featured duets; the My karaoke tab sends a guest to the start screen. */
    @Test
    public void guestHomeTabSwitchesTabsAndListsFeaturedDuets() throws Exception {
        // Clears any stored login so that the start screen offers its no-login button; the wait
        // below holds off the tap until that button exists.
        loggedOut();
        final Activity start = Robolectric.buildActivity(InitAppActivity.class, new Intent(RuntimeEnvironment.getApplication(), InitAppActivity.class)).setup().get();
        until(() -> start.findViewById(R.id.btnenternologin) != null);
        tap(start.findViewById(R.id.btnenternologin));
        RedKaraokeActivity host = Robolectric.buildActivity(RedKaraokeActivity.class, nextScreen()).setup().get();
        // The tab host comes from a static field of RedKaraokeActivity; the current tab's activity
        // is fetched from the host's LocalActivityManager by its tab tag.
        TabHost tabs = RedKaraokeActivity.tabHost;
        Activity home = host.getLocalActivityManager().getActivity(tabs.getCurrentTabTag());
        assertEquals(HomeActivity.class, home.getClass());
        assertTrue(((TextView) home.findViewById(R.id.lblfreekaraokes)).length() > 0);
        tap(home.findViewById(R.id.btnShowRecordings));
        assertEquals(RecordingsActivity.class, host.getLocalActivityManager().getActivity(tabs.getCurrentTabTag()).getClass());

        // Goes back to the first tab so the home activity is current again before its next button
        // is tapped.
        tabs.setCurrentTab(0);
        tap(home.findViewById(R.id.btnShowDuo));
        final ListActivity duets = open(nextScreen(), ListItemsActivity.class);
        until(() -> duets.getListAdapter() != null && duets.getListAdapter().getCount() > 0);
        assertTrue(duets.getListAdapter().getItem(0) instanceof DuetItem);

        // Tab index 3 is the My karaoke tab; for a guest it starts InitAppActivity instead of
        // embedding a page.
        tabs.setCurrentTab(3);
        assertStarted(InitAppActivity.class, nextScreen());
    }
}
