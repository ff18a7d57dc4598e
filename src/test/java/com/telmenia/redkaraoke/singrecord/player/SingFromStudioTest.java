package com.telmenia.redkaraoke.singrecord.player;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.started;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.tap;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static com.telmenia.redkaraoke.singrecord.profile.OwnRecordingsTest.id;
import static com.telmenia.redkaraoke.singrecord.profile.OwnRecordingsTest.newUser;
import static com.telmenia.redkaraoke.singrecord.profile.OwnRecordingsTest.seed;
import static com.telmenia.redkaraoke.singrecord.profile.OwnRecordingsTest.serverRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.VideoView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.SignedInHome;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.edit.EditRecordingActivity;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.RecordingManager;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.RecordingPaths;
import com.telmenia.redkaraoke.singrecord.recordingStudio.StudioTest;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/**
 * A song of the studio list (or an open duet) -> ChooseSingRecord -> Sing or Alone -> the player: lyrics from the server, the
 * backing track downloaded, the voice and the camera recorded; a song without lyrics or track; a sing-along's YouTube clip.
 */
@RunWith(RobolectricTestRunner.class)
public class SingFromStudioTest {

    private static org.robolectric.android.controller.ActivityController<? extends GlobalPlayerActivity> shown;

    /** Leaves the player as the app does (its onDestroy clears the static downloader). */
    @After
    public void close() {
        if (shown != null) shown.pause().stop().destroy();
        shown = null;
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(false);
    }

    /** Sing: the player opens in playback mode and shows the song's lyrics as loaded from the server. */
    @Test
    public void singShowsTheLyrics() throws Exception {
        StudioTest.openSong("anna", "anna123", "Morning Light");
        GlobalPlayerActivity player = open(R.id.btSing, GlobalPlayerActivity.class);
        until(() -> lyrics(player).contains("Wake up to the morning light"));
    }

    /**
     * Alone, with headphones, on a low-memory device (Robolectric reports no memory): Record downloads the backing
     * track to the temp file, the countdown plays it, the microphone is captured to the WAV temp file, and Stop
     * opens the editor with an audio recording.
     */
    @Test
    public void aloneDownloadsTheTrackAndRecordsTheVoiceToTheTempFile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File track = noTrackYet(), voice = new File(RecordingPaths.getTempAudioPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), new ShadowMediaPlayer.MediaInfo(12000, 0));
        StudioTest.openSong("anna", "anna123", "Morning Light");
        GlobalPlayerActivity player = open(R.id.btAlone, GlobalPlayerActivityIceCream.class);
        cameraSurface(player);
        until(() -> player.fragmentController.getKaraokeFragment().isReady());
        ((AudioManager) player.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        tap(player.recordButton);
        // 12 s of 8 kHz 16-bit mono WAV, as the server serves song 1001
        until(() -> track.length() == 44 + 2 * 8000 * 12);
        countIn(() -> player.fragmentController.getKaraokeFragment().isPlaying());
        until(() -> voice.length() > 44 + 4096);
        tap(player.recordButton);
        assertFalse(started(EditRecordingActivity.class).getBooleanExtra("isVideoRecording", true));
        close();
        until(() -> dataSize(voice) > 4096);
    }

    /**
     * Alone as a VIP who lets the app use the camera: past the filters and instructions pages, the countdown starts
     * the camera recorder, whose MediaRecorder writes to the temp video path (Robolectric's recorder writes no file),
     * and Stop opens the editor with a video recording.
     */
    @Test
    public void aVipRecordsTheCameraVideoToTheTempVideoPath() throws Exception {
        String name = newUser("vid");
        serverRow("users", id(name)).put("group", "VIP");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // a device with its SD card mounted, a back and a front camera
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        File track = new File(KaraokeDownloader.TEMP_AUDIO_PATH);
        track.getParentFile().mkdirs();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), new ShadowMediaPlayer.MediaInfo(12000, 0));
        StudioTest.openSong(name, "pw", "Morning Light");
        GlobalPlayerActivity player = open(R.id.btAlone, GlobalPlayerActivityIceCream.class);
        cameraSurface(player);
        until(() -> player.fragmentController.getKaraokeFragment().isReady());
        ((AudioManager) player.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        tap(player.findViewById(R.id.btNextFilters));
        tap(player.recordButton);
        countIn(() -> player.fragmentController.getKaraokeFragment().isPlaying());
        Object camera = field(RecordingManager.getInstance(), "activeRecorder");
        ShadowMediaRecorder video = shadowOf((MediaRecorder) field(camera, "videoRecorder"));
        assertEquals(RecordingPaths.getTempVideoPath(), video.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, video.getState());
        countIn(() -> player.recordButton.isClickable());
        tap(player.recordButton);
        assertTrue(started(EditRecordingActivity.class).getBooleanExtra("isVideoRecording", false));
    }

    /**
     * Joining a video duet from its singer's duet list (as DuetProfileAdapter does): FragmentDuetCamera holds the
     * partner's view, and once counted in the partner's file, downloaded from the server, plays in it.
     */
    @Test
    public void joiningAVideoDuetPlaysThePartnersVideo() throws Exception {
        String owner = newUser("duo");
        seed("up_dueto_from_iphone.php", "ss", id(owner), "s", "1003", "t", "3", "c", "Sing with me on camera");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File track = noTrackYet();
        ChooseSingRecordTest.signIn("carla", "carla123");
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
        profile.startActivity(ChooseSingRecord.createKaraokeIntent(profile, RedKaraokeWebService.getLastOpenDuets(owner, "0").getDuets().get(0), 2));
        ((AudioManager) profile.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        GlobalPlayerActivity player = open(R.id.btAlone, GlobalPlayerActivityIceCream.class);
        VideoView partner = player.fragmentController.getDuetCameraFragment().getDuetVideoView();
        cameraSurface(player);
        until(() -> player.fragmentController.getKaraokeFragment().isReady());
        tap(player.recordButton);
        countIn(() -> shadowOf(partner).getVideoPath() != null);
        assertEquals(KaraokeDownloader.TEMP_AUDIO_PATH, shadowOf(partner).getVideoPath());
        // the 1000-byte file the duet's singer uploaded
        assertEquals(1000, track.length());
        // a turned screen keeps the fragment, and its view comes from the new player
        GlobalPlayerActivity turned = (GlobalPlayerActivity) shown.recreate().get();
        assertEquals(turned, turned.fragmentController.getDuetCameraFragment().getDuetVideoView().getContext());
    }

    /** Where the app downloads the backing track, with none there yet (the path is fixed at class load; Robolectric gives each test a new external storage folder). */
    public static File noTrackYet() {
        File track = new File(KaraokeDownloader.TEMP_AUDIO_PATH);
        track.getParentFile().mkdirs();
        track.delete();
        return track;
    }

    /** The camera surface appears (the recorder starts capturing only once it has). */
    private static void cameraSurface(GlobalPlayerActivity player) {
        SurfaceView surface = player.findViewById(R.id.lyCamera);
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(surface.getHolder());
    }

    /** Lets the player's clock run (the countdown, the delayed start) until the condition holds. */
    private static void countIn(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The data size the WAV header holds once the writer has closed the file. */
    private static int dataSize(File wav) throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(wav, "r")) {
            f.seek(40);
            return Integer.reverseBytes(f.readInt());
        }
    }

    /** A song the server has no lyrics for: the player still gets ready and counts in, over a blank lyrics view. */
    @Test
    public void aSongWithNoLyricsCountsInOverBlankLyrics() throws Exception {
        StudioTest.openSong("anna", "anna123", "Quiet Interlude");
        GlobalPlayerActivity player = open(R.id.btSing, GlobalPlayerActivity.class);
        until(() -> player.fragmentController.getKaraokeFragment().isReady());
        assertEquals("", lyrics(player));
        countIn(() -> player.fragmentController.getCounterFragment().isRunning());
    }

    /**
     * Alone on a song the server has no backing track for: the download fails and the app only logs it
     * ("Karaoke error"); its loading dialog stays up, no track is written and the countdown never starts.
     */
    @Test
    public void aFailedTrackDownloadIsOnlyLogged() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File track = noTrackYet();
        StudioTest.openSong("anna", "anna123", "Quiet Interlude");
        GlobalPlayerActivity player = open(R.id.btAlone, GlobalPlayerActivityIceCream.class);
        until(() -> player.fragmentController.getKaraokeFragment().isReady());
        ((AudioManager) player.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        tap(player.recordButton);
        until(() -> !ShadowLog.getLogsForTag("Karaoke error").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(track.exists());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(player.fragmentController.getCounterFragment().isRunning() || player.isFinishing());
    }

    /**
     * Sing along: the song plays over its YouTube clip, in YoutubeViewerApi's YouTube player fragment. The YouTube
     * stand-in's player loads no clip: the app reports the song as failing to play (sf.php); no countdown starts and
     * the loading dialog stays.
     */
    @Test
    public void singAlongClipThatFailsIsReported() throws Exception {
        StudioTest.openSingAlong("bob", "bob123", "Morning Light");
        GlobalPlayerActivity player = open(R.id.btSing, GlobalPlayerActivity.class);
        assertTrue(player.fragmentController.getKaraokeFragment() instanceof FragmentYoutubeKaraokeViewer);
        java.util.List<?> reports = (java.util.List<?>) SignedInHome.server("reports");
        String report = "song 1001 failed to play for user " + UserSession.getInstance().getUserProfile().strUserProfileID;
        until(() -> reports.contains(report));
        assertFalse(player.fragmentController.getKaraokeFragment().isPlaying() || player.fragmentController.getCounterFragment().isRunning());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    static GlobalPlayerActivity open(int button, Class<? extends GlobalPlayerActivity> type) throws Exception {
        if (type == GlobalPlayerActivity.class) {
            // a device with 2 GB (Robolectric reports none, which the app takes for a low-memory device)
            android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
            memory.totalMem = 2048L << 20;
            shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        }
        ChooseSingRecord choose = Robolectric.buildActivity(ChooseSingRecord.class, started(ChooseSingRecord.class)).setup().get();
        tap(choose.findViewById(button));
        Intent intent = started(type);
        assertFalse(intent.getBooleanExtra("Record", true) != (button == R.id.btAlone));
        shown = Robolectric.buildActivity(type, intent).setup();
        GlobalPlayerActivity player = shown.get();
        until(() -> com.telmenia.redkaraoke.singrecord.App.getInstance().loadKaraokeInfo().getKaraokeFile() != null);
        return player;
    }

    static String lyrics(GlobalPlayerActivity player) {
        TextView text = player.findViewById(R.id.wvLyrics);
        return text == null ? "" : text.getText().toString();
    }
}
