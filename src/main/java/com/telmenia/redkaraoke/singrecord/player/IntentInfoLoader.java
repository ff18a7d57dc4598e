/*
 * Runs on a worker thread to fetch a karaoke's details from the web service and store them as the
 * app's current karaoke info. Without a network it posts an alert to the UI thread instead.
 * onComplete is called in every case, including no network and a failed fetch, so callers must
 * check the karaoke info themselves; onError is never called here.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.app.Activity;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.util.AppLog;
import com.telmenia.redkaraoke.singrecord.util.NetworkUtils;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;
import com.telmenia.redkaraoke.singrecord.webservice.KaraokeFile;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

final class IntentInfoLoader implements Runnable {
    final KaraokeDownloader downloader;
    final Activity activity;
    /**
     * Holds the karaoke id passed by KaraokeDownloader.downloadAudioForResult, used as the
     * getKaraoke argument.
     */
    final String url;
    final DownloadCallback callback;

    IntentInfoLoader(KaraokeDownloader downloader, Activity activity, String str, DownloadCallback callback) {
        this.downloader = downloader;
        this.activity = activity;
        this.url = str;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            activity.runOnUiThread(new Runnable() {
                public final void run() {
                    RecordDialogs.showAlertOkFinish(activity, R.string.internetaccess, R.string.nointernet2);
                }
            });
        } else {
            final RedKaraokeWebService f = new RedKaraokeWebService();
            // On failure the error is only logged and the existing karaoke info is left as it was.
            if (!f.getKaraoke(url)) {
                AppLog.logError("KaraokePlayer.getIntentInfo", "Error loading Karaoke Information");
            } else {
                KaraokeFile k = f.karaoke;
                App.getInstance().loadKaraokeInfo().setKaraokeFile(k);
            }
        }
        callback.onComplete();
    }
}
