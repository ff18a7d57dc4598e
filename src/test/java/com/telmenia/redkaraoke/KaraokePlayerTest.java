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
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Rules of the older version's sing-and-record screen. */
@RunWith(RobolectricTestRunner.class)
public class KaraokePlayerTest {

    /**
     * Runs after every test so that dialogs left open here can't be dismissed later on another
     * test's main looper.
     */
    @After
    public void settle() {
        OldAppTesting.settled();
    }

    @Before
    public void setUp() {
        // Every test starts as a guest with no stored login. Tests that need a user sign in
        // themselves.
        loggedOut();
        // The player runs with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void formatTimeShowsMinutesAndTwoDigitSeconds() {
        // The argument is in milliseconds.
        assertEquals("0:00", KaraokePlayer.formatTime(0));
        // 59999 ms shows 0:59, so the seconds are cut off, not rounded up.
        assertEquals("0:59", KaraokePlayer.formatTime(59999));
        // 61000 ms is 1 min 1 s. Seconds always take two digits.
        assertEquals("1:01", KaraokePlayer.formatTime(61000));
        // 720000 ms shows 12:00: minutes are never split into hours.
        assertEquals("12:00", KaraokePlayer.formatTime(720000));
    }

    /** Lines end with "<BR><!--JB-->" (LyricLine): only the next six lines are shown. */
    @Test
    public void stripLyricsMarkersKeepsSixLines() {
        String mark = "<BR><!--JB-->";
        StringBuilder eight = new StringBuilder();
        // Eight lines, each ending in the marker.
        for (int i = 1; i <= 8; i++) eight.append("line").append(i).append(mark);
        String shown = KaraokePlayer.stripLyricsMarkers(eight.toString());
        // The cut falls after the sixth line's marker, so the marker stays on the last line shown.
        assertTrue(shown, shown.endsWith("line6" + mark));
        assertEquals(-1, shown.indexOf("line7"));
        // The text before "line6" holds five lines. Anything up to six lines comes back unchanged.
        String five = eight.substring(0, eight.indexOf("line6"));
        assertEquals(five, KaraokePlayer.stripLyricsMarkers(five));
    }

    /** Sings the song from the start to Stop; returns the player showing its review bar. */
    private static KaraokePlayer take(final String songId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KaraokePlayer.class).putExtra("KaraokeID", songId);
        final KaraokePlayer player = Robolectric.buildActivity(KaraokePlayer.class, intent).setup().get();
        // Record is tapped only once this song's info and lyrics have arrived from the web thread.
        until(() -> player.karaokeInfo != null && songId.equals(player.karaokeInfo.id) && !player.lyricLines.isEmpty());
        tap(player.findViewById(R.id.btnRecord));
        // Stop is tapped only after Record has created the playback controller.
        until(() -> player.playbackController != null);
        tap(player.findViewById(R.id.btnStop));
        // The review bar appears once Stop has run. Callers tap Save or Listen only after that.
        until(() -> player.findViewById(R.id.reviewBar).getVisibility() == View.VISIBLE);
        return player;
    }

    /** After a take, Save asks for a login first, then sends users who are not VIP to the VIP offer. */
    @Test
    public void saveNeedsLoginThenVip() throws Exception {
        KaraokePlayer player = take("1001");

        tap(player.findViewById(R.id.btnSave));
        assertEquals(text(R.string.loginfirst), alertMessage());
        // The save panel stays hidden whether the user is asked to log in or sent to the offer.
        assertEquals(View.GONE, player.findViewById(R.id.savepanel).getVisibility());

        signedIn("anna", "anna123");
        tap(player.findViewById(R.id.btnSave));
        Intent offer = nextScreen();
        assertStarted(AlertGoVip.class, offer);
        // The offer is told which song was sung.
        assertEquals("1001", offer.getStringExtra("SongId"));
        assertEquals(View.GONE, player.findViewById(R.id.savepanel).getVisibility());
    }

    /** The VIP group is the one the server answers at login: a user it has as VIP sings a VIP song whole and gets the save panel. */
    @Test
    public void vipFromTheServerPassesTheGates() throws Exception {
        String name = newUser();
        // The group is set on the server before signing in, because AppConfig.userGroup is filled
        // from the login answer.
        groupOnServer(name, "VIP");
        signedIn(name, "pw");
        assertEquals("VIP", AppConfig.userGroup);
        KaraokePlayer player = take("1006");
        // Song 1006 is a VIP song, and for a VIP user it is never cut to a 30-second preview.
        assertTrue(!player.isThirtySecondMode);
        tap(player.findViewById(R.id.btnSave));
        // No screen is started: a VIP user is not sent to the offer.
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
        // anna is not VIP, so the VIP song 1006 opens as a preview.
        assertTrue(player.isThirtySecondMode);
        // Nine taps up end at +8.
        for (int i = 0; i < 9; i++) tap(player.findViewById(R.id.btnToneUp));
        assertEquals("+8", ((TextView) player.findViewById(R.id.lblTone)).getText().toString());
        // Seventeen taps from +8 would reach -9 without a limit, so -8 shows the lower bound
        // holds.
        for (int i = 0; i < 17; i++) tap(player.findViewById(R.id.btnToneDown));
        assertEquals("-8", ((TextView) player.findViewById(R.id.lblTone)).getText().toString());
        // Eight taps up end at 26.
        for (int i = 0; i < 8; i++) tap(player.findViewById(R.id.btnFontUp));
        assertEquals(26f, player.lyricsFontSize, 0f);
        // One tap down gives 25, a step of 1.
        tap(player.findViewById(R.id.btnFontDown));
        assertEquals(25f, player.lyricsFontSize, 0f);
    }

    /** The take as the app's recorder leaves it at outputPath: an MP4 with one AAC track (mono, 44.1 kHz) of about 3 s. */
    private static void recorderTake() throws Exception {
        java.io.ByteArrayOutputStream adts = new java.io.ByteArrayOutputStream();
        // 130 ADTS frames (AAC LC, 44.1 kHz, mono, 1024 samples each): a 7-byte header and a 4-byte payload
        byte[] frame = {(byte) 0xFF, (byte) 0xF1, 0x50, 0x40, 0x01, (byte) 0x7F, (byte) 0xFC, 0x01, 0x40, 0x20, 0x07};
        // 130 frames of 1024 samples at 44100 Hz is 133120 samples, about 3.02 s. The review's end
        // time shows this as "0:03".
        for (int i = 0; i < 130; i++) adts.write(frame);
        com.googlecode.mp4parser.authoring.Movie movie = new com.googlecode.mp4parser.authoring.Movie();
        movie.addTrack(new com.googlecode.mp4parser.authoring.tracks.AACTrackImpl(new java.io.ByteArrayInputStream(adts.toByteArray())));
        // The folder of outputPath is created first, since the output stream can't create it.
        new java.io.File(KaraokePlayer.outputPath).getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(KaraokePlayer.outputPath)) {
            // The MP4 is written straight into the file's channel, replacing any earlier take at
            // outputPath.
            new com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder().build(movie).getBox(out.getChannel());
        }
    }

    /** After a take a VIP listens to it with an effect and the sync moved, then publishes it as an open duet. */
    @Test
    public void reviewWithEffectsAndSyncThenPublishAnOpenDuet() throws Exception {
        String name = newUser();
        groupOnServer(name, "VIP");
        signedIn(name, "pw");
        final KaraokePlayer player = take("1001");
        // The file is written after Stop, so listening and publishing both read this take.
        recorderTake();

        tap(player.findViewById(R.id.btnEffects));
        assertEquals(View.VISIBLE, player.findViewById(R.id.baseeffects).getVisibility());
        tap(player.effectButtons[14]);
        tap(player.effectButtons[3]);
        // After tapping 14 and then 3, only effect 3 is on.
        assertTrue(player.effectStates[3] && !player.effectStates[14]);
        ((android.widget.SeekBar) player.findViewById(R.id.sincro)).setProgress(30);
        // The sync bar was moved to 30 before Listen, and the voice is expected between 1 and 2 s
        // into its stream.
        tap(player.findViewById(R.id.btnListenToRecording));
        assertTrue(player.isListeningRecording);
        assertEquals("0:03", ((TextView) player.findViewById(R.id.timeend)).getText().toString());
        // The voice stream's byte position is converted to seconds with BASS.
        double voiceAt = com.un4seen.bass.BASS.BASS_ChannelBytes2Seconds(player.vocalStreamAlt, com.un4seen.bass.BASS.BASS_ChannelGetPosition(player.vocalStreamAlt, 0));
        assertTrue("the voice starts 1 s in", voiceAt >= 1.0 && voiceAt < 2.0);

        tap(player.findViewById(R.id.btnSave));
        assertEquals(View.VISIBLE, player.findViewById(R.id.savepanel).getVisibility());
        // Duet is chosen before Publish, so the take goes up as an open duet.
        tap(player.findViewById(R.id.btnDueto));
        tap(player.findViewById(R.id.btnPublish));
        assertStarted(EndRecordingActivity.class, nextScreen());
        // The user is new, so one duet means exactly this one.
        assertEquals(1, new com.telmenia.api.ApiClient().loadUserDuets(AppConfig.userId, 0));
        // Publishing removes the take from outputPath.
        assertTrue(!new java.io.File(KaraokePlayer.outputPath).exists());
    }

    /** A public solo take is published and kept on the device; a private one is only kept on the device and can't be a duet. */
    @Test
    public void soloIsPublishedOrKeptPrivate() throws Exception {
        String name = newUser();
        groupOnServer(name, "VIP");
        signedIn(name, "pw");
        KaraokePlayer player = take("1001");
        recorderTake();
        tap(player.findViewById(R.id.btnSave));
        tap(player.findViewById(R.id.btnPublish));
        assertStarted(EndRecordingActivity.class, nextScreen());
        com.telmenia.api.ApiClient api = new com.telmenia.api.ApiClient();
        // "&exact=1" is added to the name in the query. The new user has exactly this one
        // recording.
        assertEquals(1, api.loadRecordings(name + "&exact=1", 0));

        player = take("1001");
        recorderTake();
        tap(player.findViewById(R.id.btnSave));
        // No makes the take private.
        tap(player.findViewById(R.id.btnCheckNo));
        tap(player.findViewById(R.id.btnDueto));
        // A private take keeps comments off even after Duet is tapped.
        assertTrue(!player.commentsEnabled && !player.isPublic);
        tap(player.findViewById(R.id.btnPublish));
        assertStarted(EndRecordingActivity.class, nextScreen());
        // The count is still 1: the private take was not uploaded.
        assertEquals(1, api.loadRecordings(name + "&exact=1", 0));
        // Tapping Duet on a private take made no duet.
        assertEquals(0, api.loadUserDuets(AppConfig.userId, 0));
        // Both takes, public and private, are kept on the device.
        assertEquals(2, new LocalRecordings(RuntimeEnvironment.getApplication()).getLocalRecordings().size());
    }
}
