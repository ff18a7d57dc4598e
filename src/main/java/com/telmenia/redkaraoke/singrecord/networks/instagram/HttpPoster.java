/*
 * Sends a form-encoded HTTPS POST and returns the response body as a string. Parameters become
 * key=value pairs joined with &, and an access token is added when one is held.
 */
package com.telmenia.redkaraoke.singrecord.networks.instagram;

import android.os.Build;
import android.util.Log;

import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import lombok.SneakyThrows;
import net.secure.client.HttpsConnector;

public final class HttpPoster {
    private String accessToken = "";

    @SneakyThrows
    public String post(String url, HashMap<String, String> parameters) {
        HttpsURLConnection client = null;
        try {
            // The token is put into the caller's map and stays there after the call.
            if(!accessToken.equals("")) parameters.put("access_token", accessToken);

            Log.i("AndroidInstagram", "POST "+url);
            client = HttpsConnector.open(url);
            String urlParameters = "";
            Iterator<Map.Entry<String,String>> iterator = parameters.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String,String> pair = iterator.next();
                urlParameters += pair.getKey() + "=" + pair.getValue() + "&";
            }
            // Drops the trailing &. For example, {a=1, b=2} builds a=1&b=2& and becomes a=1&b=2,
            // with pair order following the HashMap. The map must not be empty: with no & present,
            // lastIndexOf returns -1 and substring throws.
            urlParameters = urlParameters.substring(0, urlParameters.lastIndexOf("&"));

            DataOutputStream wr;
            int postDataLength;
            byte[] postData;
            // StandardCharsets exists only from API 19, so older devices encode by charset name.
            // Both paths give the same UTF-8 bytes.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                postData = urlParameters.getBytes(StandardCharsets.UTF_8);
            } else {
                postData = urlParameters.getBytes("UTF-8");
            }
            postDataLength = postData.length;
            client.setDoOutput( true );
            client.setInstanceFollowRedirects( false );
            client.setRequestMethod( "POST" );
            client.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
            client.setRequestProperty( "charset", "utf-8");
            // The length is the byte count, so a=1&b=2 sends 7.
            client.setRequestProperty( "Content-Length", Integer.toString( postDataLength ));
            client.setUseCaches(false);
            wr = new DataOutputStream( client.getOutputStream());
            wr.write( postData );

            return RedKaraokeWebService.readStream(client.getInputStream());
        } catch (Exception e) {
            throw e;
        }
    }
}
