/*
 * Shows the sync slider's time offset in seconds in the volume label while the slider moves. The
 * touch start and touch stop callbacks do nothing.
 */
package com.telmenia.redkaraoke;

import android.widget.SeekBar;
import android.widget.TextView;

final class SyncSliderListener
  implements SeekBar.OnSeekBarChangeListener
{
  final KaraokePlayer player;

  SyncSliderListener(KaraokePlayer player)
  {
    this.player = player;
  }

  /**
   * Progress counts tenths of a second, offset by 20: a progress of 0 shows -2.0 secs, 20 shows
   * 0.0 and 35 shows 1.5.
   */
  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    ((TextView)this.player.activity.findViewById(R.id.lblVolume2)).setText(this.player.getString(R.string.sincronization) + " (" + (progress - 20) / 10.0F + " secs.)");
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
