/*
 * Handles C2DM push broadcasts. For a RECEIVE intent it posts a status bar notification whose text
 * is the message's payload extra and which opens InitAppActivity when tapped. It then stores that
 * payload and its arrival time in the SFTBLT.CFG preferences through PreferencesWrapper. Any other
 * action is only logged.
 */
package com.telmenia.redkaraoke;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.telmenia.redkaraoke.singrecord.util.PreferencesWrapper;

public class C2DMMessageReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.w("C2DM", "Message Receiver called");
        if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            Log.w("C2DM", "Received message");
            final String payload = intent.getStringExtra("payload");
            Log.d("C2DM", "dmControl: payload = " + payload);
            
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int icon = R.drawable.iconbar;
            CharSequence tickerText = "Red Karaoke";
            long when = System.currentTimeMillis();

            Notification notification = new Notification(icon, tickerText, when);
            // Hide the notification after its selected
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            
            Context context2 = context;
            CharSequence contentTitle = "Red Karaoke";
            CharSequence contentText = payload;
            Intent notificationIntent = new Intent(context, InitAppActivity.class);
            // Request code 0 with no flags, so every message uses the same pending intent to the
            // start activity.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            notification.setLatestEventInfo(context2, contentTitle, contentText, contentIntent);

            // The fixed ID 0 makes each new message replace the previous notification instead of
            // stacking another one.
            nm.notify(0, notification);
            
        	// Save the message
     	   SharedPreferences appPreferences=context.getSharedPreferences("SFTBLT.CFG", 0);
     	   PreferencesWrapper settings = new PreferencesWrapper(context, appPreferences);
     	   SharedPreferences.Editor editor = settings.edit();
     	   editor.putString("c2dm_message", payload);
     	   // The stored time is taken after the notification is posted, so it can differ slightly
     	   // from the notification's own timestamp.
     	   editor.putLong("c2dm_messageTime", System.currentTimeMillis());
     	   editor.commit();
        }
    }
    
}
