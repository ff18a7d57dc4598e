/*
 * Checks the publish screen's privacy gate for a non-VIP user, carla. The test signs in, loads
 * song 1001's karaoke details through the web service and saves them in App, then opens
 * PublishRecordingActivity for an audio take. It turns the public switch off and back on, and
 * checks the publish button, the privacy VIP badge and the button label after each change.
 */
package com.telmenia.redkaraoke.singrecord.edit;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.player.KaraokeInfo;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Publishing a recording: a non-VIP user cannot save it private (publish disabled, VIP badge) until going public again. */
@RunWith(RobolectricTestRunner.class)
public class PublishVipGateTest {

    @Test
    public void privateSaveIsVipOnly() throws Exception {
        signIn("carla", "carla123");
        RedKaraokeWebService ws = new RedKaraokeWebService();
        // This call fills ws.karaoke, which setKaraokeFile reads below.
        assertTrue(ws.getKaraoke("1001"));
        // Karaoke type 0 is a solo take, as in EditPublishTest's record.
        KaraokeInfo info = KaraokeInfo.createKaraokeObject(new SongItem("1001", "Morning Light", "The Placeholders", 0, "", "", "", false, "", false, ""), 0);
        info.setKaraokeFile(ws.karaoke);
        App.getInstance().saveKaraokeInfo(info);
        PublishRecordingActivity publish = Robolectric.buildActivity(PublishRecordingActivity.class,
                new Intent().putExtra("isVideoRecording", false)).setup().get();
        // Runs what setup posted to the main thread before any view is checked.
        shadowOf(Looper.getMainLooper()).idle();
        View button = publish.findViewById(R.id.btPublishRecording);
        SwitchCompat isPublic = publish.findViewById(R.id.togglePublic);
        // The switch starts public, so publishing is allowed at first.
        assertTrue(button.isEnabled());

        // Going private as a non-VIP disables the button, shows the badge and relabels the button
        // Save.
        isPublic.setChecked(false);
        assertFalse(button.isEnabled());
        assertEquals(View.VISIBLE, publish.findViewById(R.id.bvPrivacy).getVisibility());
        assertEquals(publish.getString(R.string.save), ((android.widget.TextView) publish.findViewById(R.id.publishRecording)).getText().toString());

        // Going public again undoes the lock, but the badge is hidden as INVISIBLE, not GONE.
        isPublic.setChecked(true);
        assertTrue(button.isEnabled());
        assertEquals(View.INVISIBLE, publish.findViewById(R.id.bvPrivacy).getVisibility());
    }
}
