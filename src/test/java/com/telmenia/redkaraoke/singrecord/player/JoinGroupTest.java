/*
 * One test: anna builds the intent the app uses for a type 6 song, checks it targets
 * GroupWelcomeActivity and opens it. It waits for the group's title and artist to load, then taps
 * Join with no headset and with one. unplug resets the headset state, since AudioManager belongs
 * to the shared application.
 */
package com.telmenia.redkaraoke.singrecord.player;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.tap;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.GroupWelcomeActivity;
import com.telmenia.redkaraoke.singrecord.home.SongItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Joining an open group (type 6): GroupWelcomeActivity shows the group as the server has it, and Join needs headphones. */
@RunWith(RobolectricTestRunner.class)
public class JoinGroupTest {

    @After
    public void unplug() {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(false);
    }

    @Test
    public void anInvitedUserSeesTheGroupAndJoinsWithHeadphones() throws Exception {
        ChooseSingRecordTest.signIn("anna", "anna123");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // as the open-duet lists do for a group row
        Intent intent = ChooseSingRecord.createKaraokeIntent(host, new SongItem("7002", "Noche de Karaoke", "Los Ejemplos", 0, "", "", "", false, "", false, ""), 6);
        assertEquals(GroupWelcomeActivity.class.getName(), intent.getComponent().getClassName());
        GroupWelcomeActivity screen = Robolectric.buildActivity(GroupWelcomeActivity.class, intent).setup().get();
        // The title fills in from the server later, so it is polled.
        until(() -> "Noche de Karaoke".equals(((TextView) screen.findViewById(R.id.tvTittleSong)).getText().toString()));
        // Only the ending is checked, as the artist label has text before the name.
        assertTrue(((TextView) screen.findViewById(R.id.tvArtistSong)).getText().toString().endsWith(" Los Ejemplos"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btJoinNow).getVisibility());

        tap(screen.findViewById(R.id.btJoinNow));
        // Without a headset Join starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
        ((AudioManager) screen.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        tap(screen.findViewById(R.id.btJoinNow));
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertTrue(player.getBooleanExtra("Record", false));
        // Joining keeps the saved type at 6.
        assertEquals(6, App.getInstance().loadKaraokeInfo().getKaraokeType());
    }
}
