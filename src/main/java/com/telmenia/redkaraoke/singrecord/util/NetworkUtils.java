/*
 * Reports whether the device has a usable data connection. It checks the Wi-Fi, mobile, WiMAX and
 * Ethernet network types in turn and returns true if any one of them is both available and
 * connected.
 */
package com.telmenia.redkaraoke.singrecord.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
	
	public static boolean isNetworkAvailable(Context context) {
		
		boolean availableWifi = false;
        boolean connectedWifi = false;
        boolean availableMobile = false;
        boolean connectedMobile = false;
        boolean availableWimax = false;
        boolean connectedWimax = false;
        boolean availableEthernet = false;
        boolean connectedEthernet = false;
        
        // getNetworkInfo returns null for a type the device does not support. Each block checks
        // for null and otherwise leaves that type's two flags false.
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(info != null){
            availableWifi = info.isAvailable();
            connectedWifi = info.isConnected();
        }
        info = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if(info != null){
            availableMobile = info.isAvailable();
            connectedMobile = info.isConnected();
        }
        info = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        if(info != null){
            availableWimax = info.isAvailable();
            connectedWimax = info.isConnected();
        }
        info = conMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        if(info != null){
            availableEthernet = info.isAvailable();
            connectedEthernet = info.isConnected();
        }
        
        // Being available is not enough. A type counts only if it is also connected, so Wi-Fi
        // switched on but not joined to a network counts as false.
        if ((availableWifi && connectedWifi) 
            || (availableMobile && connectedMobile)
            || (availableWimax && connectedWimax)
            || (availableEthernet && connectedEthernet)) {
        	return true;            
        } else {
        	return false;
        }    
	}
}
