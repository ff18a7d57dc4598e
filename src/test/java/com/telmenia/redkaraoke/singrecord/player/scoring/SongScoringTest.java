/*
 * Signs in, builds the scoring page's intent from a hand-made SongItem with the "normal" argument,
 * opens the page and checks its tab layout: two tabs, the second with a fixed upper-case title.
 */
package com.telmenia.redkaraoke.singrecord.player.scoring;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.signIn;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.SongItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A scored song's page (SongListAdapter opens it for premium songs): its best scores and latest recordings tabs. */
@RunWith(RobolectricTestRunner.class)
public class SongScoringTest {

    @Test
    public void scoresPageShowsItsTwoTabs() throws Exception {
        Activity launcher = signIn("anna", "anna123");
        Intent intent = SongScoringActivity.createIntent(launcher, new SongItem("1001", "Morning Light", "The Placeholders", 0, "", "", "", false, "", false, ""), "normal");
        // setup() takes the activity through create, start and resume, so the tab layout exists by
        // the time findViewById looks it up.
        TabLayout tabs = Robolectric.buildActivity(SongScoringActivity.class, intent).setup().get().findViewById(R.id.TabLayoutPrincipal);
        assertEquals(2, tabs.getTabCount());
        // Index 1 is the second tab; its title is compared as the literal upper-case text the page
        // shows.
        assertEquals("ULTIMAS GRABACIONES", tabs.getTabAt(1).getText().toString());
    }
}
