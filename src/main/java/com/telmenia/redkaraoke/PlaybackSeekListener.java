/*
 * Seeks both BASS vocal streams when the user drags the playback bar, and keeps them apart by the
 * sync offset set on the sincro bar. recordingPlaybackPending is true from the start of a touch to
 * its end.
 */
package com.telmenia.redkaraoke;

import android.widget.SeekBar;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSmix;

final class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
   
	final KaraokePlayer player;
	
    PlaybackSeekListener(KaraokePlayer p)  
    {
    	player = p;
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
        player.recordingPlaybackPending = true;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
    	if(fromUser)
    	{
    		long i = BASS.BASS_ChannelGetLength(player.vocalStream, 0);
    		// Total length of vocalStream in milliseconds, converted from its byte length.
    		long lenghtInms = (int)(BASS.BASS_ChannelBytes2Seconds(player.vocalStream, i) * 1000D);		
    	    SeekBar  audioOffsetControl = (SeekBar)player.activity.findViewById(R.id.sincro);
    	    // Progress 20 on the sincro bar means no offset, and each step is 0.1 s; progress 25
    	    // gives 0.5 s, from which syncOffsetSec is then subtracted.
    	    double offsetSec = ((long)audioOffsetControl.getProgress()-20)/10.0 - player.syncOffsetSec;    	
          
    	    // The target time is progress times the length divided by 1000; progress 250 on a
    	    // 180000 ms stream gives 45000 ms.
    	    long j = progress * lenghtInms / 1000L;
    	    long pos = j;
    	    
    	    // A positive offset puts vocalStreamAlt that far past the target, and a negative one
    	    // puts vocalStream that far past it; the other stream goes to the plain target. With
    	    // offset -0.3 at 45 s, vocalStreamAlt goes to 45 s and vocalStream to 45.3 s.
    	    if (offsetSec > 0) 
    	    {
    	    	double totalSec = (j / 1000.0) + offsetSec;
    	    	pos = BASS.BASS_ChannelSeconds2Bytes(player.vocalStreamAlt, totalSec);
    	    }
    	    else pos = BASS.BASS_ChannelSeconds2Bytes(player.vocalStreamAlt, j / 1000.0);
    	    
    	    // vocalStreamAlt is positioned through BASSmix, while vocalStream below uses the plain
    	    // BASS call.
    	    BASSmix.BASS_Mixer_ChannelSetPosition(player.vocalStreamAlt, pos, 0);
    	    int err = BASS.BASS_ErrorGetCode();
    	           
    	    if (offsetSec < 0) 
    	        pos = BASS.BASS_ChannelSeconds2Bytes(player.vocalStream, (j / 1000.0) - offsetSec);
    	    else 
    	        pos = BASS.BASS_ChannelSeconds2Bytes(player.vocalStream, j / 1000.0);
    	    
    	    BASS.BASS_ChannelSetPosition(player.vocalStream, pos, 0);           
    	    err = BASS.BASS_ErrorGetCode();
   	           
    	    // The time label shows the target time without the offset.
    	    if(player.timeStartView != null)
    	    	player.timeStartView.setText(KaraokePlayer.formatTime((int)j));
    	}
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
        player.recordingPlaybackPending = false;
    }
}
