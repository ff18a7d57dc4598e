package com.telmenia.redkaraoke;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.tap;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static com.telmenia.redkaraoke.OldAppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.telmenia.redkaraoke.singrecord.util.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Rules of the older version's sing-and-record screen. */
@RunWith(RobolectricTestRunner.class)
public class KaraokePlayerTest {

    @Before
    public void setUp() {
        loggedOut();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void formatTimeShowsMinutesAndTwoDigitSeconds() {
        assertEquals("0:00", KaraokePlayer.formatTime(0));
        assertEquals("0:59", KaraokePlayer.formatTime(59999));
        assertEquals("1:01", KaraokePlayer.formatTime(61000));
        assertEquals("12:00", KaraokePlayer.formatTime(720000));
    }

    /** Lines end with "<BR><!--JB-->" (LyricLine): only the next six lines are shown. */
    @Test
    public void stripLyricsMarkersKeepsSixLines() {
        String mark = "<BR><!--JB-->";
        StringBuilder eight = new StringBuilder();
        for (int i = 1; i <= 8; i++) eight.append("line").append(i).append(mark);
        String shown = KaraokePlayer.stripLyricsMarkers(eight.toString());
        assertTrue(shown, shown.endsWith("line6" + mark));
        assertEquals(-1, shown.indexOf("line7"));
        String five = eight.substring(0, eight.indexOf("line6"));
        assertEquals(five, KaraokePlayer.stripLyricsMarkers(five));
    }

    /** Sings the song from the start to Stop; returns the player showing its review bar. */
    private static KaraokePlayer take(final String songId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KaraokePlayer.class).putExtra("KaraokeID", songId);
        final KaraokePlayer player = Robolectric.buildActivity(KaraokePlayer.class, intent).setup().get();
        until(() -> player.karaokeInfo != null && songId.equals(player.karaokeInfo.id) && !player.lyricLines.isEmpty());
        tap(player.findViewById(R.id.btnRecord));
        until(() -> player.playbackController != null);
        tap(player.findViewById(R.id.btnStop));
        until(() -> player.findViewById(R.id.reviewBar).getVisibility() == View.VISIBLE);
        return player;
    }

    /** After a take, Save asks for a login first, then sends users who are not VIP to the VIP offer. */
    @Test
    public void saveNeedsLoginThenVip() throws Exception {
        KaraokePlayer player = take("1001");

        tap(player.findViewById(R.id.btnSave));
        assertEquals(text(R.string.loginfirst), alertMessage());
        assertEquals(View.GONE, player.findViewById(R.id.savepanel).getVisibility());

        signedIn("anna", "anna123");
        tap(player.findViewById(R.id.btnSave));
        Intent offer = nextScreen();
        assertStarted(AlertGoVip.class, offer);
        assertEquals("1001", offer.getStringExtra("SongId"));
        assertEquals(View.GONE, player.findViewById(R.id.savepanel).getVisibility());
    }

    /** The VIP group is the one the server answers at login: a user it has as VIP sings a VIP song whole and gets the save panel. */
    @Test
    public void vipFromTheServerPassesTheGates() throws Exception {
        String name = newUser();
        groupOnServer(name, "VIP");
        signedIn(name, "pw");
        assertEquals("VIP", AppConfig.userGroup);
        KaraokePlayer player = take("1006");
        assertTrue(!player.isThirtySecondMode);
        tap(player.findViewById(R.id.btnSave));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(View.VISIBLE, player.findViewById(R.id.savepanel).getVisibility());
    }

    /** Before singing: the tone goes from -8 to +8, the lyrics grow up to 26; a VIP song is a 30-second preview for users who are not VIP. */
    @Test
    public void toneLyricsSizeAndPreview() throws Exception {
        signedIn("anna", "anna123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KaraokePlayer.class).putExtra("KaraokeID", "1006");
        final KaraokePlayer player = Robolectric.buildActivity(KaraokePlayer.class, intent).setup().get();
        until(() -> player.karaokeInfo != null && "1006".equals(player.karaokeInfo.id) && !player.lyricLines.isEmpty());
        assertTrue(player.isThirtySecondMode);
        for (int i = 0; i < 9; i++) tap(player.findViewById(R.id.btnToneUp));
        assertEquals("+8", ((TextView) player.findViewById(R.id.lblTone)).getText().toString());
        for (int i = 0; i < 17; i++) tap(player.findViewById(R.id.btnToneDown));
        assertEquals("-8", ((TextView) player.findViewById(R.id.lblTone)).getText().toString());
        for (int i = 0; i < 8; i++) tap(player.findViewById(R.id.btnFontUp));
        assertEquals(26f, player.lyricsFontSize, 0f);
        tap(player.findViewById(R.id.btnFontDown));
        assertEquals(25f, player.lyricsFontSize, 0f);
    }
}
