/*
 * Clears the shared home session cache whenever this receiver gets any broadcast, whatever the
 * intent holds.
 */
package com.telmenia.redkaraoke.singrecord.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmenia.redkaraoke.singrecord.home.HomeSessionCache;

public class HomeCacheAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        HomeSessionCache.getInstance().clear();
    }
}
