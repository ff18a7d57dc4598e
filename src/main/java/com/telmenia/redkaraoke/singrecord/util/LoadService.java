/*
 * Loads predictive words through the web service's static loader on a separate thread when the
 * service handles an intent.
 */
package com.telmenia.redkaraoke.singrecord.util;

import android.app.IntentService;
import android.content.Intent;

import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

public class LoadService extends IntentService {
    public LoadService() {
        super("LoadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // This instance is never used; loadPredictiveWords is static.
        RedKaraokeWebService rws = new RedKaraokeWebService();
        // The load runs on its own thread, so onHandleIntent returns at once and the service can
        // stop before loading finishes.
        Thread t1 = new Thread(new Runnable() {
            public void run() {
                RedKaraokeWebService.loadPredictiveWords();
            }
        });
        t1.start();
    }
}
