package net.secure.client;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Opens the connection for a URL: an HttpsURLConnection for https, an HttpURLConnection otherwise.
 */
public final class HttpsConnector {

    /** The URL must be https; any other scheme throws ClassCastException. */
    public static HttpsURLConnection open(String url) throws IOException {
        return (HttpsURLConnection) openConnection(url);
    }

    public static HttpURLConnection openConnection(String url) throws IOException {
        // A bad URL throws MalformedURLException. A scheme that doesn't yield an
        // HttpURLConnection, such as file:, throws ClassCastException. No connection is made yet.
        return (HttpURLConnection) new URL(url).openConnection();
    }
}
