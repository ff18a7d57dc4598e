/*
 * Stores the headset state from each broadcast it receives in a static flag, which isMicConnected
 * returns to any caller.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmenia.redkaraoke.singrecord.util.AppLog;

public class HeadphoneReceiver extends BroadcastReceiver {

    private static boolean headsetPlugged;

    /**
     * Whether the last broadcast reported a headset plugged in.
     */
    public static boolean isMicConnected() {
        return headsetPlugged;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing state extra gives -1, which counts as unplugged, as 0 does; any positive value
        // counts as plugged.
        headsetPlugged = intent.getIntExtra("state", -1) > 0;
        AppLog.logError("changeHeadset", String.valueOf(headsetPlugged));
    }
}
