/*
 * Turns moves of the equaliser and voice bars into the player's settings, chosen by each bar's
 * integer tag; the settings take effect when openEffectsStreams next builds the chain.
 */
package com.telmenia.redkaraoke;

import android.widget.SeekBar;

final class EffectsSliderListener
  implements SeekBar.OnSeekBarChangeListener
{
  final KaraokePlayer player;

  EffectsSliderListener(KaraokePlayer player)
  {
    this.player = player;
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // Tag below 3: gain is progress minus 10 dB, so 10 is flat. Tag 4: syncDefault is
    // -progress/20. Other tags: volumeLevel is 20·ln(progress/20), so 20 gives 0 and 0 gives -96.
    int index = Integer.parseInt((String)seekBar.getTag());
    if (index < 3)
      this.player.eqGains[index] = (progress - 10);
    else if (index == 4)
      this.player.syncDefault = (-progress / 20.0D);
    else
      this.player.volumeLevel = (float)(progress != 0 ? Math.log(progress / 20.0D) * 20.0D : -96.0D);
  }
}
