/*
 * Builds the player screen directly for a signed-in user, after saving karaoke info for song 1001
 * whose file is fetched from the server. It then checks that the basic overlay is shown with the
 * song's title, and that its VIP button starts SubscriptionActivity and finishes the player.
 */
package com.telmenia.redkaraoke.singrecord.player;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.started;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.subscriptions.SubscriptionActivity;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** VIP gate: a non-VIP user who records gets the basic (no video, no effects) overlay instead of the camera; its VIP button opens the plans. */
@RunWith(RobolectricTestRunner.class)
public class VideoCaptureVipGateTest {

    @Test
    public void nonVipRecordingGetsBasicOverlayLeadingToPlans() throws Exception {
        ChooseSingRecordTest.signIn("carla", "carla123");
        RedKaraokeWebService ws = new RedKaraokeWebService();
        // getKaraoke reports success as true and leaves the fetched file in ws.karaoke, which the
        // next lines attach to the info.
        assertTrue(ws.getKaraoke("1001"));
        KaraokeInfo info = KaraokeInfo.createKaraokeObject(new SongItem("1001", "Morning Light", "The Placeholders", 0, "", "", "", false, "", false, ""), 0);
        info.setKaraokeFile(ws.karaoke);
        // The player reads the song from the info saved in App, so it must be saved before the
        // activity is built.
        App.getInstance().saveKaraokeInfo(info);
        Intent intent = ChooseSingRecord.createPlayerIntent(Robolectric.buildActivity(Activity.class).setup().get(), true);
        ActivityController<GlobalPlayerActivity> player = Robolectric.buildActivity(GlobalPlayerActivity.class, intent).setup();
        try {
            Activity screen = player.get();
            assertEquals(View.VISIBLE, screen.findViewById(R.id.lyInstruccBasic).getVisibility());
            assertEquals("Morning Light", ((android.widget.TextView) screen.findViewById(R.id.tvTitleSongBasic)).getText().toString());
            tap(screen.findViewById(R.id.lyGoVIPBasicOverlay));
            started(SubscriptionActivity.class);
            assertTrue(screen.isFinishing());
        } finally {
            // Destroying in finally tears the player down even when an assertion above fails.
            player.destroy();
        }
    }
}
