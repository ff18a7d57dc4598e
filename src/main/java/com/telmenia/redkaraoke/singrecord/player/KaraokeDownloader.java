package com.telmenia.redkaraoke.singrecord.player;

import android.app.Activity;
import android.os.Environment;

import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;

/**
 * Shared state for the download runnables. They read and write these package-private fields
 * directly.
 */
public final class KaraokeDownloader {
    /**
     * Fixed file that DownloadTask overwrites on every download. It lives in the rkmedia folder
     * that DownloadTask creates.
     */
    public static final String TEMP_AUDIO_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/rkmedia/rktmptempaudio.mp4";

    int sourceType;
    LoadingDialog progressDialog;

    public KaraokeDownloader(int sourceType) {
        this.sourceType = sourceType;
    }

    public final void hideProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismissDialog();
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Set by DownloadTask once it actually starts fetching. It is never reset here.
     */
    boolean downloadStarted = false;

    public final boolean isDownloadStarted() {
        return this.downloadStarted;
    }

    /**
     * Loads the karaoke's details into the current karaoke info on a new thread, then calls back.
     */
    public final void downloadAudioForResult(Activity activity, String karaokeId, DownloadCallback callback) {
        new Thread(new IntentInfoLoader(this, activity, karaokeId, callback)).start();
    }

    /**
     * Downloads the track to TEMP_AUDIO_PATH on a new thread under a progress dialog, then calls back.
     */
    public final void downloadTempAudioForResult(Activity activity, String url, DownloadCallback callback) {
        activity.runOnUiThread(new ProgressDialogShower(this, activity));
        new Thread(new DownloadTask(this, activity, url, callback)).start();
    }
}
