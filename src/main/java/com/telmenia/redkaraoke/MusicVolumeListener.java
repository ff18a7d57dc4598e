/*
 * Tracks the music volume seek bar. Each change stores the progress, turns it into a fraction of
 * the music stream's maximum volume and shows it as a percentage in lblVolume.
 */
package com.telmenia.redkaraoke;

import android.media.AudioManager;
import android.widget.SeekBar;
import android.widget.TextView;

final class MusicVolumeListener
  implements SeekBar.OnSeekBarChangeListener
{
  final KaraokePlayer player;

  MusicVolumeListener(KaraokePlayer player)
  {
    this.player = player;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    this.player.setProgress(progress);
    // For example, progress 6 with a stream maximum of 15 gives 0.4, shown as 40%; the stream
    // volume itself is not changed here.
    this.player.musicVolume = ((float) progress / this.player.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    ((TextView)this.player.activity.findViewById(R.id.lblVolume)).setText(this.player.getString(R.string.volmusic) + " (" + (int)(this.player.musicVolume * 100.0F) + "%)");
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }
}
