package com.telmenia.redkaraoke.singrecord.player;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.started;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.tap;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.edit.EditRecordingActivity;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.RecordingPaths;
import com.telmenia.redkaraoke.singrecord.recordingStudio.StudioTest;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A song of the studio list -> ChooseSingRecord -> Sing or Alone -> the player: lyrics from the server, the backing track downloaded, the voice recorded. */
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
        File track = new File(KaraokeDownloader.TEMP_AUDIO_PATH), voice = new File(RecordingPaths.getTempAudioPath());
        // the path is fixed at class load; Robolectric gives each test a new external storage folder
        track.getParentFile().mkdirs();
        track.delete();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), new ShadowMediaPlayer.MediaInfo(12000, 0));
        GlobalPlayerActivity player = open(R.id.btAlone, GlobalPlayerActivityIceCream.class);
        // the camera surface appears (the recorder starts capturing only once it has)
        SurfaceView surface = player.findViewById(R.id.lyCamera);
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(surface.getHolder());
        until(() -> player.fragmentController.getKaraokeFragment().isReady());
        ((AudioManager) player.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        tap(player.recordButton);
        // 12 s of 8 kHz 16-bit mono WAV, as the server serves song 1001
        until(() -> track.length() == 44 + 2 * 8000 * 12);
        for (int i = 0; i < 100 && !player.fragmentController.getKaraokeFragment().isPlaying(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        until(() -> voice.length() > 44 + 4096);
        tap(player.recordButton);
        assertFalse(started(EditRecordingActivity.class).getBooleanExtra("isVideoRecording", true));
        close();
        until(() -> dataSize(voice) > 4096);
    }

    /** The data size the WAV header holds once the writer has closed the file. */
    private static int dataSize(File wav) throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(wav, "r")) {
            f.seek(40);
            return Integer.reverseBytes(f.readInt());
        }
    }

    static GlobalPlayerActivity open(int button, Class<? extends GlobalPlayerActivity> type) throws Exception {
        if (type == GlobalPlayerActivity.class) {
            // a device with 2 GB (Robolectric reports none, which the app takes for a low-memory device)
            android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
            memory.totalMem = 2048L << 20;
            shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        }
        StudioTest.openSong("anna", "anna123", "Morning Light");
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
