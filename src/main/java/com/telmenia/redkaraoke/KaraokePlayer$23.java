package com.telmenia.redkaraoke;

import android.view.View;

/**
 * Opens or closes the effects panel on click.
 */
final class KaraokePlayer$23
  implements View.OnClickListener
{
  final KaraokePlayer player;

  KaraokePlayer$23(KaraokePlayer player)
  {
    this.player = player;
  }

  @Override
  public final void onClick(View view)
  {
    this.player.toggleEffectsPanel();
  }
}
