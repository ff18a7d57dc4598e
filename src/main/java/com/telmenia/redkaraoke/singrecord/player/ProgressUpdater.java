/*
 * Posted to the UI thread with one percentage computed by DownloadTask; does nothing if the
 * downloader has no dialog yet.
 */
package com.telmenia.redkaraoke.singrecord.player;

final class ProgressUpdater implements Runnable {
    final KaraokeDownloader downloader;
    final int progress;

    ProgressUpdater(KaraokeDownloader downloader, int progress) {
        this.downloader = downloader;
        this.progress = progress;
    }

    @Override
    public final void run() {
        if (downloader.progressDialog != null) {
            downloader.progressDialog.setProgress(this.progress);
        }
    }
}
