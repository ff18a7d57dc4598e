/*
 * Turns each incoming GCM message into a status-bar notification and saves it. The text comes from
 * the payload extra and is shown under a fixed title. Tapping the notification opens
 * LoadingScreenActivity, and the message and its arrival time are stored in AppPreferences.
 */
package com.telmenia.redkaraoke.singrecord;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.util.AppPreferences;

public class MyGcmListenerService extends GcmListenerService {

    
    @Override
    public void onMessageReceived(String from, Bundle data) {
    	
    	// payload holds the text shown in the notification and saved below; the from argument is
    	// only logged.
    	String message = data.getString("payload");
        Log.d("MyGcmListenerService", "From: " + from);
        Log.d("MyGcmListenerService", "Message: " + message);

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        }

        String title = "Sing Studio";
        
        
        NotificationManager mNotificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.iconpush, "Sing Studio",System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        
        Intent notificationIntent = new Intent(getBaseContext(), LoadingScreenActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), 0, notificationIntent, 0);

        android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
	    .setContentIntent(contentIntent)
	    .setAutoCancel(true)
	    .setContentTitle(title)
        .setContentText(message)
        .setSmallIcon(R.drawable.iconpush);
        
        // The notification id is always 0, so each new message replaces the previous notification
        // rather than adding another.
        mNotificationManager.notify(0, builder.build());
        AppPreferences.setC2dmMessage(message);
        AppPreferences.setC2dmMessageTime(System.currentTimeMillis());
    }
}
