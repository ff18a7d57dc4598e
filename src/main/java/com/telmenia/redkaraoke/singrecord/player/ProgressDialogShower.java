/*
 * Posted to the UI thread before a download starts: creates the downloader's LoadingDialog on
 * first use, with the loading text and logo, then shows it. Keeping the dialog in the downloader
 * lets DownloadTask and ProgressUpdater update it and reuses it for later downloads; errors from
 * show() are swallowed.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.app.Activity;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;

final class ProgressDialogShower implements Runnable {
    final KaraokeDownloader downloader;
    final Activity activity;

    ProgressDialogShower(KaraokeDownloader downloader, Activity activity) {
        this.downloader = downloader;
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (downloader.progressDialog == null) {
            downloader.progressDialog = new LoadingDialog(activity, R.string.loading);
            downloader.progressDialog.showLogo();
        }
        try {
            downloader.progressDialog.show();
        } catch (Exception ex) {

        }
    }
}
