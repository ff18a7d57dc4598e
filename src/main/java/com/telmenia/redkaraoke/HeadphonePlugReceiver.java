/*
 * Keeps the player's isSingAlong flag in step with headset plug broadcasts and logs each change.
 */
package com.telmenia.redkaraoke;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmenia.redkaraoke.singrecord.util.AppLog;

public class HeadphonePlugReceiver extends BroadcastReceiver
{
	final KaraokePlayer player;

	public HeadphonePlugReceiver( KaraokePlayer karaokePlayer )
	{
		super();
		player = karaokePlayer;
	
	}

	public void onReceive( Context context, Intent intent )
    {
        // With no state extra the value is -1 and the flag is false; a state of 1 sets it true.
        int state = intent.getIntExtra( "state", -1 );
        player.isSingAlong = state > 0;
        AppLog.info( "changeHeadset", String.valueOf( player.isSingAlong ) );
    }
}
