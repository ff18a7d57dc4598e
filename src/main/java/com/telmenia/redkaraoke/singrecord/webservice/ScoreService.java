/*
 * Static helpers that request score data from the web service and deliver the parsed result
 * through a callback. Each builds a parameter list, starts a GET WebServiceTask, and parses the
 * response body inside that task's response handler. fetchUserScores turns the body into one
 * UserScoreInfo, while fetchBestScores and fetchLastScores share the same parameters and parsing
 * and differ only in endpoint. Every request sends next 0 and results 20, with no parameter to ask
 * for other pages.
 */
package com.telmenia.redkaraoke.singrecord.webservice;

import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.profile.recording.UserScoreInfo;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.api.RecordingListParser;

import java.util.ArrayList;
import java.util.List;

public final class ScoreService {

    /**
     * Copied once when the class is initialised, so a later reassignment of AppConfig.songTitle is
     * not seen by these requests.
     */
    private static String language = AppConfig.songTitle;

    public static void fetchUserScores(String userId, final RecordingCallback callback){
        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new NameValuePair("userid", userId));
        parameters.add(new NameValuePair("language", language));
        parameters.add(new NameValuePair("next", "0"));
        parameters.add(new NameValuePair("results", "20"));
        String url = "http://www.songservice.example/api/user_scoring.php?";
        WebServiceTask task = new WebServiceTask(url, parameters, WebServiceTask.HttpMethod.GET, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    // Any exception from parsing or from the callback itself is logged to
                    // Crashlytics, and onRecording is then not called at all.
                    UserScoreInfo recording = new UserScoreInfo(response);
                    callback.onRecording(recording);
                } catch(Exception ex){
                    Crashlytics.logException(ex);
                }
            }
        });
        task.execute();
    }

    /**
     * Sends the song id together with the signed-in user's id as parameters.
     */
    public static void fetchBestScores(String songId, final ListCallback callback){
        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new NameValuePair("songid", songId));
        parameters.add(new NameValuePair("language", language));
        parameters.add(new NameValuePair("next", "0"));
        parameters.add(new NameValuePair("results", "20"));
        // If getUserProfile returns null, a NullPointerException is thrown here before the task is
        // created; with a default profile the id sent is "0".
        parameters.add(new NameValuePair("userid", UserSession.getInstance().getUserProfile().strUserProfileID));
        String url = "http://www.songservice.example/api/song_scoring_best.php?";
        WebServiceTask task = new WebServiceTask(url, parameters, WebServiceTask.HttpMethod.GET, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // There is no try/catch here, unlike fetchUserScores, so a parsing exception
                // propagates out of the response handler. "none" and 0 are passed as fixed
                // arguments.
                RecordingListParser parser = new RecordingListParser(response, "none", 0);
                List<SongItem> recordings = parser.getRecordings();
                // The cast needs getRecordings to return an ArrayList instance; the callback
                // receives the list untyped.
                callback.onResult((ArrayList) recordings);
            }
        });
        task.execute();
    }

    /**
     * Same parameters and parsing as fetchBestScores, sent to the song_scoring_last endpoint
     * instead.
     */
    public static void fetchLastScores(String songId, final ListCallback callback){
        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new NameValuePair("songid", songId));
        parameters.add(new NameValuePair("language", language));
        parameters.add(new NameValuePair("next", "0"));
        parameters.add(new NameValuePair("results", "20"));
        parameters.add(new NameValuePair("userid", UserSession.getInstance().getUserProfile().strUserProfileID));
        String url = "http://www.songservice.example/api/song_scoring_last.php?";
        WebServiceTask task = new WebServiceTask(url, parameters, WebServiceTask.HttpMethod.GET, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                RecordingListParser parser = new RecordingListParser(response,"none", 0);
                List<SongItem> recordings = parser.getRecordings();
                callback.onResult((ArrayList) recordings);
            }
        });
        task.execute();
    }

}
