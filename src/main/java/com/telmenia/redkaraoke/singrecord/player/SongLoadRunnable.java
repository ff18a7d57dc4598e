/*
 * Loads song metadata on a worker thread and prepares the player for it. It resets player.song
 * and, when the network is up, fetches info for karaokeId; otherwise it shows an error dialog.
 * Sing-along or a youtubeFlag of "1" selects YouTube mode with its code and URL, unless the upload
 * type is 2 or 3, which keeps local playback of recorded audio. Lyrics load only outside YouTube
 * mode, views are initialised on the UI thread, and for upload types 2 and 3 the duet file is
 * downloaded to the temp path and set up in videoView. It ends by setting trackReady and making
 * the record button fully opaque.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.player.KaraokeInfo;
import com.telmenia.redkaraoke.singrecord.player.KaraokeInfoLoader;
import com.telmenia.redkaraoke.singrecord.util.AppSettings;
import com.telmenia.redkaraoke.singrecord.util.NetworkUtils;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;
import com.telmenia.redkaraoke.singrecord.util.AppLog;

import java.io.IOException;

/**
 *  Load song info task
 *
 */
final class SongLoadRunnable implements Runnable {

    final PlayerActivity player;

    SongLoadRunnable(PlayerActivity aThis) {
        player = aThis;
    }

    @Override
    public final void run() {
        if (player.song != null)
            player.song = null;
        // A fresh empty KaraokeInfo keeps song non-null when the device is offline or loading
        // fails, so the field reads below still have an object to read.
        player.song = new KaraokeInfo();

        // Connectivity Utils
        final NetworkUtils connectivityUtil = new NetworkUtils();

        // If we have no Internet connection, show error
        if (!connectivityUtil.isNetworkAvailable(player.activity)) {
            player.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    player.errorDialog = RecordDialogs.showAlertOkDismissable(player.activity,
                            R.string.internetaccess, R.string.nointernet2);
                }
            });
        } else {
            // Get Karaoke information
            KaraokeInfoLoader karaokeInfoLoader = new KaraokeInfoLoader();

            // Get karaoke information
            if (!karaokeInfoLoader.loadKaraokeInfo(player.karaokeId)) {
                // On failure song stays the empty KaraokeInfo and currentKaraoke is not updated.
                AppLog.logError("KaraokePlayer.getKaraokeInfo", "Error loading Karaoke Information");
            } else {
                player.song = karaokeInfoLoader.karaokeInfo;
                AppSettings.currentKaraoke = player.song;
            }
        }

        // Initialize lyrics and youtube mode

        try {
            // A failure in this block is logged and leaves the mode flags unchanged, and setup
            // continues.
            if(player.singAlong == true || (player.song.youtubeFlag != null && player.song.youtubeFlag.equals("1"))) {
                if(player.uploadType == 2 || player.uploadType == 3) {
                    // Duet
                    player.youtubeMode = false;
                    player.recordedAudio = true;
                } else {
                    // Youtube
                    player.youtubeMode = true;
                    if (player.singAlong == true) {
                        // lyricsBuffer holds YouTube code, not lyric text: RecordingStartRunnable
                        // passes it to buildYoutubeHtml and downloads lyrics as the audio file.
                        player.lyricsBuffer = player.song.singAlongYoutubeCode;
                        player.lyrics = player.song.singAlongUrl;
                    } else {
                        player.lyricsBuffer = player.song.youtubeCode;
                        player.lyrics = player.song.url;
                    }

                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        // Get lyricsBuffer lines and times
        if (!player.youtubeMode && player.song != null && player.song.lyricsUrl != null) {
            // Runs to completion on this thread before initViews is queued to the UI thread.
            player.loadSongLyrics();
        }

        // Initialize views
        player.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                player.initViews();
            }
        });

        if(player.uploadType == 2 || player.uploadType == 3) {
            try {
                // duetFile is repointed to the local path only after a successful download; if the
                // download throws, it keeps its earlier value, which is then given to the video
                // view.
                PlayerActivity.downloadFile(player.duetFile, Environment
                        .getExternalStorageDirectory().getAbsolutePath()
                        + "/rkmedia/rktmp" + player.tempAudioName);
                player.duetFile = Environment
                        .getExternalStorageDirectory().getAbsolutePath()
                        + "/rkmedia/rktmp" + player.tempAudioName;

            } catch (IOException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

            player.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    player.videoView = (VideoView) player.findViewById(R.id.vCamDueto);
                    FrameLayout frameLayout = (FrameLayout) player
                            .findViewById(R.id.vLayoutDueto);
                    if ((player.uploadType == 2 || player.uploadType == 3) && player.isDuet) {
                        player.videoView.setVisibility(View.VISIBLE);
                        // Starting, pausing and seeking to 0 leave the video at its beginning,
                        // ready for RecordingStartRunnable to start it.
                        player.videoView.setVideoURI(Uri.parse(player.duetFile));
                        player.videoView.start();
                        player.videoView.pause();
                        player.videoView.seekTo(0);
                        player.youtubeView.setVisibility(View.GONE);
                    } else {
                        player.videoView.setVisibility(View.GONE);
                        frameLayout.setVisibility(View.GONE);
                    }
                }
            });
        }

        if(player.loadingDialog != null) {
            player.loadingDialog.dismiss();
        }

        // Set on this worker thread, not the UI thread.
        player.trackReady = true;

        player.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Button buttonRecord = (Button) player
                        .findViewById(R.id.buttonRecord);
                // Build.VERSION.SDK is the API level as a string, and setAlpha exists only from
                // API 11, so the call is skipped on API 10 and below.
                if (Integer.valueOf(android.os.Build.VERSION.SDK) > 10)
                    buttonRecord.setAlpha(1f);
            }
        });
    }
}
