/*
 * Runs in the background to fetch the GCM instance token and register it with the web service. It
 * sends the logged-in user's profile ID and the app language, or an empty key and the device
 * language for guests. A response containing the literal OK element counts as success. Only then,
 * and only if an activity is current, the token is saved under c2dm_registrationId in the
 * SFTBLT.CFG preferences. Any exception while getting or sending the token ends the work quietly
 * after logging.
 */
package com.telmenia.redkaraoke.singrecord;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.PreferencesWrapper;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.Locale;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(this);
        String token = null;
        boolean sendTokenToServer;
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            token = instanceID.getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.i(TAG, "GCM Registration Token received");
            Context ctx = this.getBaseContext();
            // Without a token or a base context there is nothing to register.
            if(token == null || ctx == null || token == null){
            	return;
            }
            RedKaraokeWebService s = new RedKaraokeWebService();
            String strUserProfileKey = "";
            String strLanguage = Locale.getDefault().getLanguage().toLowerCase();
            if ("rk".equalsIgnoreCase("tcms")) {
            	strLanguage = "es";
            }
            //Check if the user is logged
            if (UserSession.getInstance().getUserProfile().strUserProfileID.length() > 0){
            	strUserProfileKey = UserSession.getInstance().getUserProfile().strUserProfileID;
            	strLanguage = AppConfig.languageCode;
            }
			String xml = s.registerPushToken(token, strUserProfileKey, strLanguage);
			// Success is detected only by this exact substring in the returned XML.
			sendTokenToServer = xml.contains("<respond>OK</respond>");
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            return;
        }
        try {
			// The preferences are opened through the current activity, so with no activity the
			// token is not stored even after a successful send. Errors here are ignored.
			if(sendTokenToServer && App.getCurrentActivity() != null){
				PreferencesWrapper preferences;
				preferences = new PreferencesWrapper(App.getCurrentActivity(), App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", Context.MODE_PRIVATE));
				preferences.edit().putString("c2dm_registrationId", token).commit();
			}
        } catch (Exception e) {
        }
    }
}
