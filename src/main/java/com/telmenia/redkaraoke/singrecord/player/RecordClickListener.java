/*
 * Handles taps on the record button. It either stops the current take or closes the player, or it
 * rearranges the layout and starts a new take. Starting needs a network connection and a ready
 * player, and hands off to startPlaybackAndRecording, whose exceptions are logged rather than
 * thrown.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.graphics.Color;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.CameraRecorder;
import com.telmenia.redkaraoke.singrecord.util.AppSettings;
import com.telmenia.redkaraoke.singrecord.util.NetworkUtils;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;

final class RecordClickListener
  implements View.OnClickListener
{
  final PlayerActivityFilter playerFilter;
  
  RecordClickListener(PlayerActivityFilter filter)
  {
    this.playerFilter = filter;
  }
  
  public final void onClick(View view)
  {
    // The duet video is shown only for duet uploads (types 2 and 3), and only after videoView has
    // been bound.
    if (((this.playerFilter.uploadType == 2) || (this.playerFilter.uploadType == 3)) && (this.playerFilter.isDuet) && (this.playerFilter.videoView != null)) {
      this.playerFilter.videoView.setVisibility(View.VISIBLE);
    }
    this.playerFilter.findViewById(R.id.lyInstrucc).setVisibility(View.GONE);
    if (!NetworkUtils.isNetworkAvailable(this.playerFilter.activity))
    {
      this.playerFilter.activity.runOnUiThread(new Runnable()
      {
        public final void run()
        {
          RecordClickListener.this.playerFilter.dialog = RecordDialogs.showAlertOkDismissable(RecordClickListener.this.playerFilter.activity, R.string.internetaccess, R.string.nointernet2);
        }
      });
      return;
    }
    // A tap while playing, or before SongInfoLoadTask marks the player ready, stops an active
    // recording by setting songEnded, which LyricsSyncTask's loops watch; with no recording it
    // closes the activity.
    if ((this.playerFilter.playing) || (!this.playerFilter.ready))
    {
      if (CameraRecorder.getInstance(this.playerFilter).isRecording())
      {
        this.playerFilter.songEnded = true;
        // YouTube takes skip LyricsSyncTask's polling, so songEnded alone would not end them and
        // endTake is called directly.
        if (this.playerFilter.isYoutube) {
          PlayerActivityFilter.endTake(this.playerFilter);
        }
      }
      else
      {
        this.playerFilter.finish();
      }
      return;
    }
    this.playerFilter.recordButton.setText("Stop");
    // With the listener removed, taps on the button do nothing until another listener is attached.
    this.playerFilter.recordButton.setOnClickListener(null);
    ((LinearLayout)this.playerFilter.findViewById(R.id.linearLayoutPlayer)).setVisibility(View.VISIBLE);
    ((LinearLayout)this.playerFilter.findViewById(R.id.linearLayoutInstrus)).setVisibility(View.GONE);
    ((LinearLayout)this.playerFilter.findViewById(R.id.linearLayoutDuet)).setVisibility(View.GONE);
    ((LinearLayout)this.playerFilter.findViewById(R.id.linearLayoutVarios)).setVisibility(View.GONE);
    // A checked open-duet toggle switches the upload type before recording starts.
    if (((SwitchCompat)this.playerFilter.findViewById(R.id.toggleOpenDuet)).isChecked()) {
      PlayerActivityFilter.setUploadTypeOne(this.playerFilter);
    }
    AppSettings.recordingFile = this.playerFilter.cameraRecorder.getOutputFile();
    this.playerFilter.vuMeter.reset();
    this.playerFilter.vuMeter.start();
    if ((this.playerFilter.isTablet) && (this.playerFilter.isYoutube)) {
      ((RelativeLayout)this.playerFilter.findViewById(R.id.linearLayout0)).setBackgroundColor(Color.argb(255, 0, 0, 0));
    }
    try
    {
      PlayerActivityFilter.startPlaybackAndRecording(this.playerFilter);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Crashlytics.logException(e);
    }
  }
}
