/*
 * Runs one GET request off the UI thread and delivers the response body to a callback on the UI
 * thread. doInBackground builds the address by appending each parameter to url as name=value&,
 * opens it and reads the body, then onPostExecute passes that text to the callback.
 */
package com.telmenia.redkaraoke.singrecord.webservice;

import android.os.AsyncTask;

import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

// Sends a request with the given parameters in the background and hands the body to the callback
public final class WebServiceTask extends AsyncTask<Void, Void, String> {

    public enum HttpMethod { GET }

    private final String url;
    private final List<NameValuePair> parameters;
    private final ResponseCallback callback;

    public WebServiceTask(String url, List<NameValuePair> parameters, HttpMethod method, ResponseCallback callback) {
        this.url = url;
        this.parameters = parameters;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        // url is used as the prefix exactly as given, so it must already end where the first
        // parameter can start; the query keeps a trailing '&', e.g. url "x?" with a=1 gives
        // "x?a=1&".
        StringBuilder query = new StringBuilder(url);
        try {
            for (NameValuePair pair : parameters) {
                // A null value is sent as an empty one; only values are URL-encoded, names go in
                // as they are.
                query.append(pair.getName()).append('=').append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8")).append('&');
            }
            return RedKaraokeWebService.readStream(new URL(query.toString()).openConnection().getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String response) {
        callback.onResponse(response);
    }
}
