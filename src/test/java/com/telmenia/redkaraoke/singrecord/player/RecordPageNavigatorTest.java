/*
 * Tests which pages the player builds. open saves song 1001's karaoke info with its file from the
 * server, builds the player class named by createPlayerIntent, runs onCreate only and returns its
 * FragmentManager so the tags can be looked up. The same user is tested as Free, then as VIP not
 * recording and as VIP recording. After each test every opened player is destroyed and the profile
 * goes back to Free.
 */
package com.telmenia.redkaraoke.singrecord.player;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Looper;

import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The player's page list (RecordPageNavigator.buildPageList): filters and instructions pages only when a VIP records. */
@RunWith(RobolectricTestRunner.class)
public class RecordPageNavigatorTest {

    /** The players opened here, destroyed as the app would (onDestroy clears the players' static downloader). */
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @After
    public void backToFree() {
        // Players were only created, so destroy alone tears them down.
        for (ActivityController<? extends Activity> c : opened) c.destroy();
        opened.clear();
        // The profile may be null when sign-in failed, so it is checked before the reset.
        if (UserSession.getInstance().getUserProfile() != null) UserSession.getInstance().getUserProfile().strUserProfileGroup = "Free";
    }

    @Test
    public void filtersPagesOnlyWhenAVipRecords() {
        ChooseSingRecordTest.signIn("carla", "carla123");
        // A Free user recording gets the counter and karaoke pages but no effects page.
        FragmentManager free = open(true);
        assertNull(free.findFragmentByTag("list_effects_fragment"));
        assertNotNull(free.findFragmentByTag("counter_fragment"));
        assertNotNull(free.findFragmentByTag("karaoke_fragment"));

        UserSession.getInstance().getUserProfile().strUserProfileGroup = "VIP";
        // A VIP who plays without recording gets no effects page either.
        assertNull(open(false).findFragmentByTag("list_effects_fragment"));
        FragmentManager vip = open(true);
        assertNotNull(vip.findFragmentByTag("list_effects_fragment"));
        assertNotNull(vip.findFragmentByTag("intructions_fragment"));
        // When a VIP records, the counter page exists but starts hidden.
        assertTrue(vip.findFragmentByTag("counter_fragment").isHidden());
    }

    private static FragmentManager open(boolean record) {
        RedKaraokeWebService ws = new RedKaraokeWebService();
        // The karaoke file is fetched in this call and must succeed before the info is saved.
        assertTrue(ws.getKaraoke("1001"));
        KaraokeInfo info = KaraokeInfo.createKaraokeObject(new SongItem("1001", "Morning Light", "The Placeholders", 0, "", "", "", false, "", false, ""), 0);
        info.setKaraokeFile(ws.karaoke);
        App.getInstance().saveKaraokeInfo(info);
        Intent intent = ChooseSingRecord.createPlayerIntent(Robolectric.buildActivity(Activity.class).setup().get(), record);
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) classOf(intent), intent).create();
        opened.add(c);
        Activity player = c.get();
        // Draining the looper lets what onCreate posted, such as fragment transactions, run before
        // the tags are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return player.getFragmentManager();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            // Loads the named class through the application's class loader and initializes it.
            return Class.forName(intent.getComponent().getClassName(), true, RuntimeEnvironment.getApplication().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
