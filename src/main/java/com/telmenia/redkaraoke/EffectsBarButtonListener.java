/*
 * Opens the effects bottom bar from its toolbar icon: the other bottom bars are hidden and every
 * icon is reset before this icon is lit.
 */
package com.telmenia.redkaraoke;

import android.view.View;

final class EffectsBarButtonListener
  implements View.OnClickListener
{
  final KaraokePlayer player;

  EffectsBarButtonListener(KaraokePlayer player)
  {
    this.player = player;
  }

  @Override
  public final void onClick(View view)
  {
    View bottomBar = this.player.findViewById(R.id.baseeffectsbottom3);
    // A tap while this bar is already showing changes nothing.
    if (bottomBar.getVisibility() != View.VISIBLE)
    {
      this.player.hideEffectBottomBars();
      this.player.resetEffectIcons();
      this.player.effectsIcon.setImageResource(R.drawable.btnfxplayer_on);
      bottomBar.setVisibility(View.VISIBLE);
    }
  }
}
