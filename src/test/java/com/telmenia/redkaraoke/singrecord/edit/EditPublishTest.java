package com.telmenia.redkaraoke.singrecord.edit;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.signIn;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.started;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.tap;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.GroupWelcomeActivity;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.RecordingPaths;
import com.telmenia.redkaraoke.singrecord.player.ChooseSingRecord;
import com.telmenia.redkaraoke.singrecord.player.DownloadCallback;
import com.telmenia.redkaraoke.singrecord.player.KaraokeDownloader;
import com.telmenia.redkaraoke.singrecord.player.KaraokeInfo;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.LocalRecordingManager;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.songsUploader.SongsUploader;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import audio.io.wav.format.SampleFormat;
import audio.io.wav.writer.AudioFileWriter;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Editing a take as the recorder leaves it (the voice as WAV in the temp audio file, the backing track downloaded by
 * the player's KaraokeDownloader), exporting it to the temp MP4, then publishing or saving it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditPublishTest {

    /**
     * A new user name per test instance, so registering never clashes with an earlier one. The
     * remainder gives 5 or 6 base-36 digits, e.g. 12345678 gives "hj77clzi".
     */
    private final String name = "hj7" + Long.toString(System.nanoTime() % 100000000L, 36);

    /** Edit: Next mixes the voice behind the backing track's start offset, muxes it into the temp MP4 and opens Publish. */
    @Test
    public void editExportsTheSyncedMixAndOpensPublish() throws Exception {
        // The voice starts 1500 ms into the music; type 0 is a solo take.
        Intent publish = export(record(1500, 0));
        // Upload type 0 and an audio take, as the editor's intent should carry them.
        assertEquals(0, publish.getIntExtra("iTypeUploading", -1));
        assertFalse(publish.getBooleanExtra("isVideoRecording", true));
        Movie movie = MovieCreator.build(new java.io.FileInputStream(RecordingPaths.getTempFilePath()).getChannel());
        assertEquals(1, movie.getTracks().size());
        assertEquals("soun", movie.getTracks().get(0).getHandler());
        // 3 s of voice, starting 1.5 s into the music
        assertEquals(4.5, seconds(RecordingPaths.getTempFilePath()), 0.1);
    }

    /** Publish: the upload reaches the server as the user's recording (profile and feed); the upload badge follows it. */
    @Test
    public void publishUploadsAndTheBadgeFollowsIt() throws Exception {
        // Export first, so the temp MP4 exists when Publish opens.
        PublishRecordingActivity publish = Robolectric.buildActivity(PublishRecordingActivity.class, export(record(0, 0))).setup().get();
        ((EditText) publish.findViewById(R.id.txtComments)).setText("first take");
        tap(publish.findViewById(R.id.btPublishRecording));
        until(publish::isFinishing);
        // A new activity to host the badge, since the Publish screen has finished.
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // The unique user name makes this upload the only match.
        until(() -> RedKaraokeWebService.searchRecordings(name, "en").size() == 1);
        until(() -> badge(next) != null && badge(next).getView().findViewById(R.id.lyUploadingOk).getVisibility() == View.VISIBLE);
        List<SongItem> latest = RedKaraokeWebService.getHomeRecordings("0", "0", next).getRecordingsByTab().get("Latest");
        // TabXmlParser keeps the singer as the item's genre and the song title as its artist
        assertEquals(name, latest.get(0).getGenre());
        assertEquals("Morning Light", latest.get(0).getArtist());
        assertEquals("first take", RedKaraokeWebService.getPlayRecording(latest.get(0).getSongId(), "en").getRecording().getDescription());
        // 30 s later the upload is done: the exported file is gone and the badge closes
        finishUpload();
        assertTrue(badge(next) == null || !badge(next).isVisible());
    }

    /** A video take: Publish pages through three frames of it (at 0, 5 and 10 s); the frame paged to becomes the recording's image, and the take goes up as a video. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void videoTakeOffersItsFramesForTheImage() throws Exception {
        record(0, 0);
        String take = RecordingPaths.getTempFilePath();
        // Only the file's existence matters; the frames come from ShadowMediaMetadataRetriever,
        // not its bytes.
        java.nio.file.Files.write(new File(take).toPath(), new byte[1000]); // the exported video, where the editor leaves it
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colors[i]);
            // Frame times are in microseconds: 0, 5000000 and 10000000 are 0, 5 and 10 s.
            ShadowMediaMetadataRetriever.addFrame(take, i * 5000000L, frame);
        }
        File image = new File(Environment.getExternalStorageDirectory(), "image.jpg");
        // Removed first, so the image read below is the one this test writes.
        image.delete();
        PublishRecordingActivity publish = Robolectric.buildActivity(PublishRecordingActivity.class, new Intent(RuntimeEnvironment.getApplication(), PublishRecordingActivity.class)
                .putExtra("iTypeUploading", 0).putExtra("isVideoRecording", true).putExtra("score", 0)).setup().get();
        ViewPager pager = publish.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the third frame, the blue one.
        pager.setCurrentItem(2);
        tap(publish.findViewById(R.id.btPublishRecording));
        until(publish::isFinishing);
        until(() -> RedKaraokeWebService.searchRecordings(name, "en").size() == 1);
        assertEquals("3", RedKaraokeWebService.searchRecordings(name, "en").get(0).getMediaType());
        byte[] jpeg = java.nio.file.Files.readAllBytes(image.toPath());
        // (4, 4) is the middle of the 8 by 8 frame, clear of JPEG edge artefacts.
        int pixel = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(4, 4); // the third frame's blue, through JPEG
        // Loose bounds allow for JPEG loss; on failure the message shows the pixel in hex.
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) + Color.green(pixel) < 60);
        finishUpload();
    }

    /** A song whose details can't be loaded: publishing logs that, and its thread doesn't die on the missing details. */
    @Test
    public void publishWithoutTheSongsDetailsLogsTheError() throws Exception {
        // An empty KaraokeInfo, so the song's details are missing when publishing.
        App.getInstance().saveKaraokeInfo(new KaraokeInfo());
        PublishRecordingActivity publish = Robolectric.buildActivity(PublishRecordingActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PublishRecordingActivity.class).putExtra("karaokeIdUploading", "999999")).setup().get();
        publish.publish(true);
        until(() -> ShadowLog.getLogsForTag("SingApp").stream().anyMatch(l -> l.msg.endsWith("Error loading Karaoke Information")));
    }

    /** The uploader lets go of a sent take only when its 30-second finish runnable has run: it deletes the file. */
    private static void finishUpload() throws Exception {
        // Up to 50 rounds; each moves the main looper 31 s, past the 30 s finish runnable, and
        // sleeps so the upload thread can go on. It stops once there is no current item or its
        // file is gone.
        for (int i = 0; i < 50 && SongsUploader.getInstance().getCurrentItem() != null
                && new File(SongsUploader.getInstance().getCurrentItem().getFilePath()).exists(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            Thread.sleep(100);
        }
        assertFalse(new File(SongsUploader.getInstance().getCurrentItem().getFilePath()).exists());
    }

    /** Effects: with headphones a non-VIP may try a preset but Next is locked until the upsell bar resets it; without headphones the rows do nothing. */
    @Test
    public void effectsAreVipOnlyAndNeedHeadphones() throws Exception {
        Intent take = record(0, 0);
        EditRecordingActivity editor = Robolectric.buildActivity(EditRecordingActivity.class, take).setup().get();
        LinearLayout effects = editor.findViewById(R.id.soundEffects);
        assertEquals(AppConfig.effectNames.length, effects.getChildCount());
        // Child 3 is the fourth effect row; effectOrder[3] is the value it sets.
        tap(effects.getChildAt(3));
        assertEquals(AppConfig.effectOrder[3], AppConfig.elapsedSeconds);
        assertFalse(editor.findViewById(R.id.LinearNext).isEnabled());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.bvAudioEffects).getVisibility());
        // The latest popup is the upsell bar; tapping it resets the effect to 0.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        assertEquals(0, AppConfig.elapsedSeconds);
        assertTrue(editor.findViewById(R.id.LinearNext).isEnabled());
        assertEquals(View.GONE, editor.findViewById(R.id.bvAudioEffects).getVisibility());

        AppConfig.isPaused = false; // as the player leaves it when no headphones are plugged in
        // Built after isPaused is changed, so the new editor starts without headphones.
        editor = Robolectric.buildActivity(EditRecordingActivity.class, take).setup().get();
        tap(((LinearLayout) editor.findViewById(R.id.soundEffects)).getChildAt(3));
        assertEquals(0, AppConfig.elapsedSeconds);
        assertTrue(editor.findViewById(R.id.LinearNext).isEnabled());
        assertFalse(editor.findViewById(R.id.sliderVoiceSync).isEnabled());
    }

    /** A VIP saving privately: no upload; the take is moved to a dated file listed in the myrecordings database. */
    @Test
    public void privateSaveGoesToMyRecordings() throws Exception {
        Intent take = record(0, 0);
        UserSession.getInstance().getUserProfile().strUserProfileGroup = "VIP"; // this test's own VIP user
        PublishRecordingActivity publish = Robolectric.buildActivity(PublishRecordingActivity.class, export(take)).setup().get();
        ((android.support.v7.widget.SwitchCompat) publish.findViewById(R.id.togglePublic)).setChecked(false);
        assertTrue(publish.findViewById(R.id.btPublishRecording).isEnabled());
        tap(publish.findViewById(R.id.btPublishRecording));
        until(() -> alert() != null && alert().isShowing());
        assertEquals(publish.getString(R.string.saved_successfully), ((TextView) alert().findViewById(R.id.textView16)).getText().toString());
        List<SongItem> saved = new LocalRecordingManager(publish).listRecordings();
        assertEquals(1, saved.size());
        assertEquals("Morning Light", saved.get(0).getArtist());
        assertTrue(new File(saved.get(0).getMediaPath()).exists());
        // The take is moved, not copied: the temp MP4 is gone.
        assertFalse(new File(RecordingPaths.getTempFilePath()).exists());
        // Nothing reached the server.
        assertEquals(0, RedKaraokeWebService.searchRecordings(name, "en").size());
        tap(alert().findViewById(R.id.btOK));
        assertTrue(publish.isFinishing());
    }

    /** A non-VIP picking a cover: the gallery opens but publishing is locked until the upsell bar drops the cover. */
    @Test
    public void customCoverIsVipOnly() throws Exception {
        PublishRecordingActivity publish = Robolectric.buildActivity(PublishRecordingActivity.class, export(record(0, 0))).setup().get();
        tap(publish.findViewById(R.id.btGallery));
        // The gallery is opened for a result, so it is read from the for-result queue.
        Intent gallery = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        assertFalse(publish.findViewById(R.id.btPublishRecording).isEnabled());
        assertEquals(View.VISIBLE, publish.findViewById(R.id.bvImageChooser).getVisibility());
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        assertTrue(publish.findViewById(R.id.btPublishRecording).isEnabled());
        assertEquals(View.INVISIBLE, publish.findViewById(R.id.bvImageChooser).getVisibility());
    }

    /** A group recording with nobody invited is not uploaded: the screen asks to invite friends. That prompt closed with Back, the next one (a group's headphone prompt) shows its own message. */
    @Test
    public void groupWithoutFriendsIsNotPublished() throws Exception {
        // Type 5 is a group recording.
        PublishRecordingActivity publish = Robolectric.buildActivity(PublishRecordingActivity.class, export(record(0, 5))).setup().get();
        tap(publish.findViewById(R.id.btPublishRecording));
        assertEquals(publish.getString(R.string.youmustinvitefriends), ((TextView) alert().findViewById(R.id.tvTermsAndConditions)).getText().toString());
        assertFalse(publish.isFinishing());
        // The exported take stays, so it can still be published after inviting.
        assertTrue(new File(RecordingPaths.getTempFilePath()).exists());

        // Back closes the invite prompt before the next screen opens.
        alert().onBackPressed();
        ((AudioManager) publish.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(false);
        GroupWelcomeActivity group = Robolectric.buildActivity(GroupWelcomeActivity.class, ChooseSingRecord.createKaraokeIntent(publish,
                new SongItem("7002", "Noche de Karaoke", "Los Ejemplos", 0, "", "", "", false, "", false, ""), 6)).setup().get();
        tap(group.findViewById(R.id.btJoinNow));
        assertEquals(group.getString(R.string.pleaseuseheadphones), ((TextView) alert().findViewById(R.id.tvTermsAndConditions)).getText().toString());
        tap(alert().findViewById(R.id.lyOK));
    }

    private static android.app.Dialog alert() {
        // Null when no dialog has been shown.
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    private static android.app.DialogFragment badge(Activity activity) {
        // Null when no badge is showing.
        return (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
    }

    /** Signs in a new user, picks song 1001 (karaoke type: 0 solo, 5 group) with headphones on and leaves a 3 s take as the recording screen does. */
    private Intent record(long musicTimeAtStart, int type) throws Exception {
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty id means registering failed.
        String id = new RedKaraokeWebService().register(start, name, name + "@mail.example", "pw" + name, "1", "1", "1990", "ES", "1", "", "en", false, "", "");
        assertFalse(id.isEmpty());
        Activity home = signIn(name, "pw" + name);
        RedKaraokeWebService ws = new RedKaraokeWebService();
        assertTrue(ws.getKaraoke("1001"));
        KaraokeInfo info = KaraokeInfo.createKaraokeObject(new SongItem("1001", "Morning Light", "The Placeholders", 0, "", "", "", false, "", false, ""), type);
        info.setKaraokeFile(ws.karaoke);
        App.getInstance().saveKaraokeInfo(info);
        ((AudioManager) home.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        com.telmenia.redkaraoke.singrecord.player.SingFromStudioTest.noTrackYet();
        // A one-element array, so the anonymous callback can set a flag the test reads.
        final boolean[] done = {false};
        new KaraokeDownloader(type).downloadTempAudioForResult(home, info.getKaraokeUrlDownload(), new DownloadCallback() {
            public void onComplete() { done[0] = true; }
            public void onError(Exception e) { }
        });
        until(() -> done[0]);
        // A download with headphones on leaves isPaused true; the effects test changes it to stand
        // for no headphones.
        assertTrue(AppConfig.isPaused);
        // the voice, as WavCaptureWriter and CaptureTask write it: 16-bit mono WAV at the capture rate
        AudioFileWriter voice = new AudioFileWriter(new SampleFormat(SampleFormat.Encoding.PCM, ByteOrder.BIG_ENDIAN.equals(ByteOrder.nativeOrder())),
                new RandomAccessFile(RecordingPaths.getTempAudioPath(), "rw"));
        // 44100 Hz, one channel, 16 bits.
        voice.open(44100, 1, 16);
        // 3 s of silence: 3 × 44100 samples × 2 bytes = 264600 bytes.
        voice.write(new byte[3 * 44100 * 2], 0, 3 * 44100 * 2);
        voice.close();
        // GlobalPlayerActivity.finishRecording's intent
        return new Intent(home, EditRecordingActivity.class).putExtra("isVideoRecording", false).putExtra("lTimeMusic", musicTimeAtStart)
                .putExtra("withFilter", true).putExtra("withScoring", false);
    }

    /** Opens the editor on the take, taps Next and returns the intent for the Publish screen it starts. */
    private static Intent export(Intent edit) throws Exception {
        // Robolectric's codec passes data through; given 4096-byte buffers it gives, like AAC, one frame per 1024 stereo samples
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        EditRecordingActivity editor = Robolectric.buildActivity(EditRecordingActivity.class, edit).setup().get();
        // Deleted first, so the existence check after Next proves the export wrote it.
        new File(RecordingPaths.getTempFilePath()).delete();
        tap(editor.findViewById(R.id.LinearNext));
        // Waits up to 20 s, since the export runs off the main thread.
        Intent publish = started(PublishRecordingActivity.class);
        assertTrue(new File(RecordingPaths.getTempFilePath()).exists());
        return publish;
    }

    private static double seconds(String mp4) throws Exception {
        IsoFile file = new IsoFile(new File(mp4));
        MovieHeaderBox header = file.getMovieBox().getMovieHeaderBox();
        // Duration is in timescale units, e.g. 198450 at 44100 per second is 4.5 s.
        double s = (double) header.getDuration() / header.getTimescale();
        file.close();
        return s;
    }
}
