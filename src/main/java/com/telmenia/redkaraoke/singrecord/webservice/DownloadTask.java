/*
 * Async task whose background step returns the fixed string "Download failed".
 */
package com.telmenia.redkaraoke.singrecord.webservice;

import android.os.AsyncTask;

public final class DownloadTask extends AsyncTask {

    @Override
    protected final Object doInBackground(Object[] params) {
        return "Download failed";
    }
}
