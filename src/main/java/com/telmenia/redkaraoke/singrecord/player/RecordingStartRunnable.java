/*
 * Starts a take: it decides whether headphones are in use, launches a background audio download
 * for YouTube mode, then either sets up local playback with camera recording or prepares YouTube
 * playback. The local path builds player.audioPlayer from a temp file under rkmedia on external
 * storage, first downloading the song unless the upload type is 2 or 3. It then starts the
 * recorder, and on success plays the audio and starts LyricsSyncRunnable on its own thread. If the
 * recorder fails to start, a dialog offers OK, which continues with playback and lyric sync, or
 * cancel, which finishes the activity. The YouTube path runs on the UI thread and either loads
 * generated HTML into youtubeView or, for upload types 2 and 3, starts videoView and the recorder
 * directly.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.util.AppSettings;
import com.telmenia.redkaraoke.singrecord.util.AudioPlayer;

import java.io.File;
import java.io.IOException;

/**
 * Runnable that starts recording audio and video
 *
 */
final class RecordingStartRunnable implements Runnable {
    final PlayerActivity player;

    RecordingStartRunnable(PlayerActivity aThis) {
        player = aThis;
    }

    @Override
    public final void run() {
        // Cleared first, so the lyric thread started later does not see a stop flag left over from
        // an earlier take.
        player.stopRequested = false;
        // Headphones count only while recording; a connected headset with recording off still
        // leaves useHeadphones false.
        AppSettings.useHeadphones = (player.headphoneConnected
                || player.audioManager.isWiredHeadsetOn()
                || player.audioManager.isBluetoothA2dpOn() || player.audioManager
                .isBluetoothScoOn()) && player.recording;

        // Acts only in YouTube mode with headphones and an upload type other than 2 or 3. It
        // downloads player.lyrics, which SongLoadRunnable sets to the song's url or singAlongUrl,
        // into the temp audio file, with downloading set to true while the call runs.
        Thread downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (player.youtubeMode && AppSettings.useHeadphones && player.uploadType != 2 && player.uploadType != 3) {
                    File file = new File(Environment
                            .getExternalStorageDirectory().getAbsolutePath()
                            + "/rkmedia/rktmp" + player.tempAudioName);
                    try {
                        AppSettings.downloading = true;
                        PlayerActivity.downloadFile(player.lyrics, Environment
                                .getExternalStorageDirectory().getAbsolutePath()
                                + "/rkmedia/rktmp" + player.tempAudioName);
                        AppSettings.downloading = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }
            }
        });
        downloadThread.start();

        // Non-Youtube mode
        if(!player.youtubeMode) {
            String filePath = Environment
                    .getExternalStorageDirectory().getAbsolutePath()
                    + "/rkmedia/rktmp" + player.tempAudioName;
            // Upload types 2 and 3 use media prepared by SongLoadRunnable: the duet video view
            // when isDuet, otherwise the temp file, which SongLoadRunnable downloads from duetFile
            // to this same path.
            if(player.uploadType == 2 || player.uploadType == 3) {
                if(player.isDuet)
                    player.audioPlayer = new AudioPlayer(player.videoView);
                else
                    player.audioPlayer = new AudioPlayer(filePath);
            } else {
                try {
                    // The song must be fully downloaded before an AudioPlayer is built from the
                    // same path. On any failure the loading dialog is dismissed, an error dialog
                    // whose cancel finishes the activity is posted, and run returns with no
                    // playback or recording started.
                    PlayerActivity.downloadFile(player.song.downloadUrl, Environment
                            .getExternalStorageDirectory().getAbsolutePath()
                            + "/rkmedia/rktmp" + player.tempAudioName);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    player.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(player.loadingDialog != null)
                                player.loadingDialog.dismiss();
                            AlertDialog alert = new AlertDialog.Builder(player.activity)
                                    .create();
                            alert.setTitle(player.activity.getString(R.string.recordingerror));
                            alert.setButton(player.activity.getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            player.finish();
                                        }
                                    });
                            // Avoids showing a dialog over an activity that is already finishing.
                            if (!player.activity.isFinishing())
                                alert.show();
                        }
                    });
                    return;
                }

                Log.e("time1", String.valueOf(System.currentTimeMillis()));
                // Initialize audio player
                player.audioPlayer = new AudioPlayer(filePath, (byte) 0);
                Log.e("time2", String.valueOf(System.currentTimeMillis()));
            }

            // Start camera audio/video recording
            boolean isOk = false;
            try {
                // isOk stays false if startRecording throws, so both a failed result and an exception lead
                // to the error dialog.
                isOk = player.recorder
                        .startRecording(player.camera, player.surfaceHolder, player.cameraIndex,
                                player.cameraRotation, player.cameraEnabled,
                                player.previewWidth, player.previewHeight);
                Log.e("time3", String.valueOf(System.currentTimeMillis()));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            // A failed start still lets the user go on: OK plays the audio and starts lyric sync
            // exactly as in the success branch.
            if (!isOk) {
                player.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog alert = new AlertDialog.Builder(player.activity)
                                .create();
                        alert.setTitle(player.activity.getString(R.string.recordingerror));
                        alert.setButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                player.audioPlayer.play();
                                Log.e("time4", String.valueOf(System.currentTimeMillis()));
                                new Thread(new LyricsSyncRunnable(player)).start();
                            }
                        });
                        alert.setButton2(player.activity.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        player.finish();
                                    }
                                });
                        if (!player.activity.isFinishing())
                            alert.show();
                    }
                });
            } else {
                // LyricsSyncRunnable first waits for isPlaying, so it is started right after play.
                player.audioPlayer.play();
                Log.e("time4", String.valueOf(System.currentTimeMillis()));
                new Thread(new LyricsSyncRunnable(player)).start();
            }
            // Runs on both outcomes, since the error dialog is posted separately to the UI thread.
            if(player.loadingDialog != null)
                player.loadingDialog.dismiss();
        } else {
            // Youtube mode
            player.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Upload types other than 2 and 3 get a WebView that loads HTML built from
                    // lyricsBuffer, the YouTube code set by SongLoadRunnable, with the YouTube
                    // site as base URL; types 2 and 3 play the local duet video instead.
                    if(player.uploadType != 2 && player.uploadType != 3) {
                        WebSettings webViewSettings = player.youtubeView
                                .getSettings();
                        webViewSettings.setJavaScriptEnabled(true);
                        webViewSettings.setPluginState(WebSettings.PluginState.ON);
                        if (Build.VERSION.SDK_INT <= 10)
                            player.youtubeView
                                    .setWebChromeClient(player.new FullscreenChromeClient());
                        else
                            player.youtubeView.setWebChromeClient(new WebChromeClient());

                        // setMediaPlaybackRequiresUserGesture exists only from API 17, hence the
                        // version check; with it off, the page can start media without a tap.
                        if (Build.VERSION.SDK_INT >= 17)
                            webViewSettings.setMediaPlaybackRequiresUserGesture(false);

                        // Page scripts reach this activity object under the name Android.
                        player.youtubeView.addJavascriptInterface(
                                player.new RedditTVHDJavascriptInterface(
                                        player.activity), "Android");
                        // Every touch is consumed by returning true. On non-tablets while
                        // recording, each finger lift calls pause on the VU meter when its state
                        // is 1, or resume when it is 0.
                        player.youtubeView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (!player.isTablet && player.recording
                                        && event.getAction() == MotionEvent.ACTION_UP) {
                                    if (player.vuMeter.getState() == 1) {
                                        player.vuMeter.pause();
                                    } else if (player.vuMeter.getState() == 0) {
                                        player.vuMeter.resume();
                                    }
                                }
                                return true;
                            }
                        });
                        webViewSettings
                                .setRenderPriority(WebSettings.RenderPriority.HIGH);
                        webViewSettings.setUseWideViewPort(true);
                        webViewSettings.setLoadWithOverviewMode(true);
                        webViewSettings.setDomStorageEnabled(true);
                        player.youtubeView.setWebViewClient(player.new PageClient());
                        player.youtubeView.loadDataWithBaseURL("https://www.youtube.com", PlayerActivity
                                        .buildYoutubeHtml(player.lyricsBuffer), "text/html",
                                "utf-8", null);
                    } else {

                        // Record start time
                        if (player.playStartTime == 0) {
                            player.playStartTime = System.currentTimeMillis();
                        }

                        // Video playback starts before the recorder, and playStartTime is set just
                        // above, before either one begins.
                        player.videoView.start();

                        boolean isOk = false;
                        try {
                            isOk = player.recorder.startRecording(player.camera,
                                    player.surfaceHolder, player.cameraIndex,
                                    player.cameraRotation, player.cameraEnabled,
                                    player.previewWidth, player.previewHeight);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                        // Here OK only closes the dialog, since the video is already playing, and
                        // cancel finishes the activity. The dialog is posted again to the UI
                        // thread, so it appears after this block completes.
                        if (!isOk) {
                            player.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog alert = new AlertDialog.Builder(player.activity)
                                            .create();
                                    alert.setTitle(player.activity.getString(R.string.recordingerror));
                                    alert.setButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    alert.setButton2(player.activity.getString(R.string.cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    player.finish();
                                                }
                                            });
                                    if (!player.activity.isFinishing())
                                        alert.show();
                                }
                            });
                        }
                        if(player.loadingDialog != null)
                            player.loadingDialog.dismiss();
                    }
                }
            });
        }
    }
}
