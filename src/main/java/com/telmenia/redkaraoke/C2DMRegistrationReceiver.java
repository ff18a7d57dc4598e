/*
 * Handles the device's push-messaging registration broadcast and passes the new registration ID to
 * the app's server. When the broadcast carries an ID, a worker thread sends it to the server with
 * a session and language. The ID is saved under "c2dm_registrationId" in the "SFTBLT.CFG"
 * preferences only once the server confirms it.
 */
package com.telmenia.redkaraoke;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.telmenia.api.ApiClient;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.PreferencesWrapper;

import java.util.Locale;

public class C2DMRegistrationReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        Log.w("C2DM", "Registration Receiver called");
        // Any other broadcast action is ignored.
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            Log.w("C2DM", "Received registration ID");
            final String registrationId = intent.getStringExtra("registration_id"); 
            String error = intent.getStringExtra("error");
            Log.d("C2DM", "dmControl: registrationId = " + registrationId + ", error = " + error);
            
            Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
     	    
     	    SharedPreferences appPreferences=context.getSharedPreferences("SFTBLT.CFG", 0);
     	    PreferencesWrapper settings = new PreferencesWrapper(context, appPreferences);
     	    settings.getString("c2dm_registrationId", "");
     	    
            // With no registration ID, as when only the error extra is set, nothing is sent and
            // nothing is stored.
            if (registrationId != null){
            	// The server call runs on a worker thread, off the main thread that delivers this
            	// broadcast.
            	new Thread(new Runnable() {
            		public void run() {
            	// Register the device in the server
            	String sessionId = "";
            	// The default comes from the device locale, so a Spanish locale gives "es" and an
            	// empty session.
            	String language=Locale.getDefault().getLanguage().toLowerCase();
            	if (AppConfig.userId.length() > 0) { // Use the logged-in user's session and language
            		sessionId = AppConfig.userId;
            		language = AppConfig.language;
            	}
            	String response = ApiClient.registerDevice (registrationId, sessionId, language);            	
            	// Success is found by a substring match on the reply. Any other reply leaves the
            	// previously stored ID unchanged.
            	if (response.contains("<respond>OK</respond>")) {
            		// Save the registration ID
            		SharedPreferences.Editor editor = settings.edit();
            		editor.putString("c2dm_registrationId", registrationId);
            		// commit() writes synchronously, which is acceptable here because this runs on
            		// the worker thread.
            		editor.commit();
            	}
            		}
            	}).start();
            }
            
        }
    }   
 

}
