/*
 * Runs an Instagram OAuth code login. start shows an AuthDialog on the authorize URL, and the
 * dialog's callback passes the returned code to AccessTokenTask. That task exchanges the code for
 * a token in the background, saves the account to the session and reports to the listener. The
 * listener is set only in start, yet the dialog callbacks built in the constructor call it, so
 * start must come before any dialog event. Dialog failure and error go straight to the listener,
 * and a failed exchange is reported as onFailure.
 */
package com.telmenia.redkaraoke.singrecord.networks.instagram;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public final class NetworkManager {
    private Activity activity;
    private String clientId;
    private String clientSecret;
    private NetworkConnection session;
    private AuthDialog dialog;
    private NetworkManagerListener listener;
    private String redirectUri;

    public interface NetworkManagerListener
    {
        void onSuccess();
        void onFailure();
        void onError();
    }

    /**
     * The task's outcome travels through the token field, not its return value. doInBackground
     * returns a constant, and onPostExecute, on the UI thread, checks whether token was set.
     */
    public final class AccessTokenTask extends AsyncTask {
        String code;
        ProgressDialog progressDialog;
        NetworkAccount token;

        public AccessTokenTask(String code) {
            super();
            this.code = code;
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Getting access token...");
        }

        /**
         * When the task is cancelled, onPostExecute does not run, so the listener hears nothing;
         * only the progress dialog is closed.
         */
        protected void onCancelled() {
            progressDialog.cancel();
        }

        protected void onPostExecute(Object obj) {
            progressDialog.dismiss();
            if (token != null) {
                session.save(token);
                listener.onSuccess();
                return;
            } else {
                listener.onFailure();
                return;
            }
        }

        protected void onPreExecute() {
            progressDialog.show();
        }

        protected void onProgressUpdate(Object[] params) {
        }


        @Override
        protected Object doInBackground(Object[] params) {
            return fetchAccessToken();
        }

        /**
         * The reply must hold access_token and a user object with id, username, full_name and
         * profile_picture. An empty response or any exception, including a missing JSON field,
         * leaves token null, which onPostExecute reports as onFailure.
         */
        private Long fetchAccessToken() {
            JSONObject jsonOb;
            JSONObject user;
            try {
                HashMap hashMap = new HashMap();
                hashMap.put("client_id", clientId);
                hashMap.put("client_secret", clientSecret);
                hashMap.put("grant_type", "authorization_code");
                hashMap.put("redirect_uri", redirectUri);
                hashMap.put("code", code);
                HttpPoster httpPoster = new HttpPoster();
                String response = httpPoster.post("https://api.instagram.com/oauth/access_token", hashMap);
                if (!response.equals("")) {
                    jsonOb = (JSONObject) new JSONTokener(response).nextValue();
                    user = jsonOb.getJSONObject("user");
                    token = new NetworkAccount();
                    token.accessToken = jsonOb.getString("access_token");
                    token.userId = user.getString("id");
                    token.username = user.getString("username");
                    token.fullName = user.getString("full_name");
                    token.profilePicture = user.getString("profile_picture");
                }
            }
            catch(Exception e) {e.printStackTrace();}
            return Long.valueOf(0L);
        }
    }

    public NetworkManager(Activity activity, String clientId, String clientSecret, String redirectUri) {
        this.activity = activity;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.redirectUri = redirectUri;
        // response_type=code asks the authorize page for an authorization code, which the dialog
        // hands back through onCodeReceived.
        String url = "https://instagram.com/oauth/authorize/?client_id="
                +clientId
                + "&redirect_uri="
                +this.redirectUri
                +"&response_type=code";
        session = new NetworkConnection(activity);
        dialog = new AuthDialog(activity,
								url,
								redirectUri,
								new AuthDialog.AuthListener() {
									@Override
									public void onCodeReceived(String code) {
										// The empty URL array is ignored, because doInBackground
										// uses only the code given to the constructor.
										new AccessTokenTask(code).execute(new URL[0]);
									}
									@Override
									public void onFailure() {
										listener.onFailure();
									}
									@Override
									public void onError() {
										listener.onError();
									}
								});
    }

    public void start(NetworkManagerListener listener) {
        this.listener = listener;
        // When the activity is finishing, no dialog is shown and the listener is never called.
        if(!activity.isFinishing())
            dialog.show();
    }

    public NetworkConnection getSession(){
        return session;
    }

}
