/*
 * Sends a screen-view hit to Google Analytics, but only when the device reports a network
 * connection. The screen name is stripped of its [PFX] and [SFX] markers first, and any exception
 * from the analytics calls is swallowed.
 */
package com.telmenia.redkaraoke.singrecord.util;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public final class AnalyticsTracker {
	
	public static void trackScreen(String screenName, Context context) {   
		
		if(!NetworkUtils.isNetworkAvailable(context)) {
			return; // No hacer nada si no hay conexión
		}

		try {
			GoogleAnalytics mGaInstance = GoogleAnalytics.getInstance(context);
			Tracker mGaTracker;
			if("rk".equalsIgnoreCase("tcms")) {
				mGaTracker = mGaInstance.newTracker("UA-XXXXXXX-2");     
			} else {
				mGaTracker = mGaInstance.newTracker("UA-XXXXXXX-1");     
			}
    	    // Both markers are removed wherever they occur, e.g. "[PFX]Home[SFX]" is reported as
    	    // "Home".
    	    mGaTracker.setScreenName(screenName.replace("[PFX]", "").replace("[SFX]", ""));    
	    	mGaTracker.send(new HitBuilders.AppViewBuilder().build());   
		} catch(Exception e) {

		}
	}
}
