/*
 * Shows or hides the review's effects panel on each tap, through KaraokePlayer.toggleEffectsPanel.
 */
package com.telmenia.redkaraoke;

import android.view.View;

final class EffectsPanelToggle
  implements View.OnClickListener
{
  final KaraokePlayer player;

  EffectsPanelToggle(KaraokePlayer player)
  {
    this.player = player;
  }

  @Override
  public final void onClick(View view)
  {
    this.player.toggleEffectsPanel();
  }
}
