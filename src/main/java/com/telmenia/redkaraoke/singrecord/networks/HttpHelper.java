/*
 * Sends a blocking GET or POST and returns the response body as one string, joining lines without
 * separators. Both methods append time (AppConfig.songId) and sesion (RedKaraokeWebService.signUrl
 * over the URL as passed) before connecting. Both return an empty string on a non-200 reply or any
 * IOException, and disconnect in finally. ContactsStore and YouTubeUploader call them from worker
 * threads.
 */
package com.telmenia.redkaraoke.singrecord.networks;

import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class HttpHelper {
	public static String httpGet(String urlString) {
		HttpURLConnection connection = null;
		try {
			String result = "";
			// urlString must already hold a query, since the added parameters begin with &. For
			// example, "...?a=1" becomes "...?a=1&time=<songId>&sesion=<signUrl value>", where
			// signUrl sees only the URL before these two parameters.
			URL url = new URL(urlString + "&time=" + AppConfig.songId + "&sesion=" + RedKaraokeWebService.signUrl(urlString));
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(false);
			connection.setRequestMethod("GET");
			// Bodies of non-200 replies aren't read, so result stays empty.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String str;
				while ((str = reader.readLine()) != null)
					result += str;
			}
			return result;
		}
		catch (IOException localIOException) {
			localIOException.printStackTrace();
			return "";
		}
		finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	public static String httpPost(String urlString, JSONObject postObject) {
		String result = "";
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urlString + "&time=" + AppConfig.songId + "&sesion=" + RedKaraokeWebService.signUrl(urlString));
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			OutputStream outputStream = connection.getOutputStream();
			// The JSON body is written as UTF-8, while the reply is read with the platform default
			// charset.
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
			writer.write(postObject.toString());
			writer.flush();
			writer.close();
			outputStream.close();
			// getResponseCode sends the written body and waits for the reply status.
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String str;
				while ((str = reader.readLine()) != null)
					result += str;
			}
			return result;
		}
		catch (IOException localIOException) {
			localIOException.printStackTrace();
			return "";
		}
		finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
