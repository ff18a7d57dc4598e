/*
 * Tests of ChooseSingRecord's buttons. Each test signs in through UserSession.login, saves a
 * KaraokeInfo of a chosen type for a fixed song, opens the screen, taps buttons with real touch
 * events, then checks whether a player was started and which karaoke type was saved. Tests switch
 * the profile to VIP and plug in a headset, so backToFree resets both and destroys every opened
 * screen, since the session, App and audio service outlast a test.
 */
package com.telmenia.redkaraoke.singrecord.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.util.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** ChooseSingRecord's gates: Duet and Group only for VIP and only with headphones; joining a duet alone needs headphones too. */
@RunWith(RobolectricTestRunner.class)
public class ChooseSingRecordTest {

    /** Signs in as the app does (UserSession.login: login.php, then the profile). */
    static void signIn(String name, String password) {
        // A throwaway activity becomes App's current activity and is the context login gets.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        App.getInstance().setCurrentActivity(host);
        // ok stays null until the callback runs; the loop drains the main looper and sleeps, up to
        // 200 times 100 ms (about 20 s).
        final Boolean[] ok = {null};
        UserSession.getInstance().login(host, name, password, success -> ok[0] = success);
        for (int i = 0; i < 200 && ok[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Fails both when login reported false and when the callback never came.
        assertEquals(Boolean.TRUE, ok[0]);
    }

    /**
     * Every controller opened by open is kept here so backToFree can tear it down.
     */
    private static final List<ActivityController<ChooseSingRecord>> screens = new ArrayList<>();

    @After
    public void backToFree() {
        // Each screen goes through pause, stop and destroy in lifecycle order.
        for (ActivityController<ChooseSingRecord> c : screens) c.pause().stop().destroy();
        screens.clear();
        // The profile may be null when sign-in failed, so it is checked before the reset.
        if (UserSession.getInstance().getUserProfile() != null) UserSession.getInstance().getUserProfile().strUserProfileGroup = "Free";
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(false);
    }

    @Test
    public void duetIsRefusedToFreeUsersAndWithoutHeadphones() {
        signIn("carla", "carla123");
        ChooseSingRecord screen = open(0);
        // A Free user's Duet button is dimmed to half alpha, and neither Duet nor Group starts
        // anything.
        assertEquals(0.5f, screen.findViewById(R.id.btDuet).getAlpha(), 0);
        tap(screen.findViewById(R.id.btDuet));
        tap(screen.findViewById(R.id.btGroup));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The same user as VIP (the test's own call): no headphones, a warning and no player.
        UserSession.getInstance().getUserProfile().strUserProfileGroup = "VIP";
        // A new screen is opened now that the profile is VIP.
        screen = open(0);
        tap(screen.findViewById(R.id.btGroup));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // With no headset Group shows a warning, starts nothing and leaves the saved type at 0.
        assertEquals(0, App.getInstance().loadKaraokeInfo().getKaraokeType());

        ((AudioManager) screen.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        // With a headset Group starts a recording player and saves type 5.
        tap(screen.findViewById(R.id.btGroup));
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertNotNull(player);
        assertTrue(player.getBooleanExtra("Record", false));
        assertEquals(5, App.getInstance().loadKaraokeInfo().getKaraokeType());
    }

    @Test
    public void joiningADuetAloneNeedsHeadphones() {
        signIn("bob", "bob123");
        // Type 2 hides the duet row, and Alone starts nothing until a headset is plugged in.
        ChooseSingRecord screen = open(2);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.lyDuet).getVisibility());
        tap(screen.findViewById(R.id.btAlone));
        assertNull(shadowOf(screen).getNextStartedActivity());
        ((AudioManager) screen.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        tap(screen.findViewById(R.id.btAlone));
        assertTrue(shadowOf(screen).getNextStartedActivity().getBooleanExtra("Record", false));
    }

    private static ChooseSingRecord open(int type) {
        SongItem song = new SongItem("1001", "Morning Light", "The Placeholders", 0, "", "", "", false, "", false, "");
        // Each screen reads the karaoke info saved here, so it must be saved before the screen is
        // built.
        App.getInstance().saveKaraokeInfo(KaraokeInfo.createKaraokeObject(song, type));
        ActivityController<ChooseSingRecord> c = Robolectric.buildActivity(ChooseSingRecord.class).setup();
        screens.add(c);
        ChooseSingRecord screen = c.get();
        // Draining the looper runs what the screen posted during setup before any tap.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at (1, 1) go through the view's own touch handling, not
        // just its click listener.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
