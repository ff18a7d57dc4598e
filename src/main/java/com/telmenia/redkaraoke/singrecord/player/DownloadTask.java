/*
 * Runs on a worker thread to fetch an audio track from a URL into
 * KaraokeDownloader.TEMP_AUDIO_PATH, posting percentage updates to the downloader's progress
 * dialog on the UI thread. The download happens only for source types 2 and 3 or when a headset or
 * Bluetooth audio route is active; otherwise it goes straight to success. It reports through the
 * DownloadCallback and on success then posts the dialog's dismissal. It shares downloadStarted and
 * progressDialog with its KaraokeDownloader, whose dialog must already exist (created by
 * ProgressDialogShower) for any progress to show.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.util.Log;

import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

import net.secure.client.HttpsConnector;

final class DownloadTask implements Runnable {
    final KaraokeDownloader downloader;
    final Activity activity;
    final String url;
    final DownloadCallback callback;

    DownloadTask(KaraokeDownloader downloader, Activity activity, String str, DownloadCallback callback) {
        this.downloader = downloader;
        this.activity = activity;
        this.url = str;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // AppConfig.isPaused is overwritten on every run from the current audio route: true when a
        // wired headset, Bluetooth A2DP or Bluetooth SCO output is on. The same flag is the third
        // condition of the check below.
        AudioManager am = (AudioManager) this.activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        AppConfig.isPaused = am.isWiredHeadsetOn() || am.isBluetoothA2dpOn() || am.isBluetoothScoOn();

        if (downloader.sourceType == 2 ||
                downloader.sourceType == 3 ||
                AppConfig.isPaused) {
            try {
                // Set before any I/O and never reset here, so isDownloadStarted() stays true even
                // if this download later fails.
                downloader.downloadStarted = true;
                Log.e("timedown1", String.valueOf(System
                        .currentTimeMillis()));

                File file = new File(Environment
                        .getExternalStorageDirectory().getAbsolutePath()
                        + "/rkmedia/rktmp");

                // The parent of rkmedia/rktmp is the rkmedia directory, which is also the parent
                // of TEMP_AUDIO_PATH, so creating it lets the FileOutputStream below open its
                // file. A failed mkdirs becomes an IOException handled by the outer catch.
                File path = file.getParentFile();
                if (!path.exists()) {
                    if (!path.mkdirs()) {
                        AppLog.logError("startRecording",
                                "FILE CANNOT BE CREATED");
                        throw new IOException(
                                "Path to file could not be created.");
                    }
                }
                InputStream input;
                int lenghtOfFile;
                FileOutputStream output;
                long total;
                try {
                    // If the HTTPS connection fails, including by a cast error, the code falls
                    // back to the plain connection from openConnection(url).
                    HttpsURLConnection urlConnection = HttpsConnector.open(url);
                    Log.d("S&R", "PETICION SERVIDOR");
                    input = urlConnection.getInputStream();
                    lenghtOfFile = urlConnection.getContentLength();
                } catch (ClassCastException ccex) {
                    HttpURLConnection uc = HttpsConnector.openConnection(url);
                    input = uc.getInputStream();
                    lenghtOfFile = uc.getContentLength();
                } catch (Exception ex) {
                    HttpURLConnection uc = HttpsConnector.openConnection(url);
                    input = uc.getInputStream();
                    lenghtOfFile = uc.getContentLength();
                }

                // The dialog's hideProgress is posted once the connection has delivered a stream,
                // before any bytes are copied.
                if (downloader.progressDialog != null) {
                    this.activity.runOnUiThread(new Runnable() {
                        public final void run() {
                            downloader.progressDialog.hideProgress();
                        }
                    });
                }

                // Opening without append truncates any earlier temp file at this path.
                output = new FileOutputStream(KaraokeDownloader.TEMP_AUDIO_PATH);

                byte[] data = new byte[4096];
                total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);
                    // Progress is posted only when the server sent a length, since
                    // getContentLength returns -1 when it is unknown. Percent is computed in long:
                    // 1,048,576 of 4,194,304 bytes gives 104,857,600 / 4,194,304 = 25. Every read
                    // posts a new ProgressUpdater.
                    if (lenghtOfFile > 0) {
                        this.activity.runOnUiThread(new ProgressUpdater(downloader, (int) ((total * 100) / lenghtOfFile)));
                    }
                }
                output.close();
                input.close();
                Log.e("timedown2", String.valueOf(System
                        .currentTimeMillis()));
            } catch (Exception e) {
                // Any failure, including directory or connection errors, reports onError and
                // returns, so onComplete is not called and the dismissal below is not posted.
                e.printStackTrace();
                callback.onError(e);

                return;
            }
        }

        // Reached on success whether or not anything was downloaded. The callback runs on this
        // worker thread, before the dialog dismissal is queued on the UI thread.
        callback.onComplete();

        activity.runOnUiThread(new Runnable() {
            public final void run() {
                downloader.hideProgress();
            }
        });
    }
}
