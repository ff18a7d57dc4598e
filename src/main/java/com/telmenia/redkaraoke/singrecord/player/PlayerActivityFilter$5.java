package com.telmenia.redkaraoke.singrecord.player;

import android.view.View;

/**
 * Click handler that does nothing on purpose.
 */
final class PlayerActivityFilter$5
  implements View.OnClickListener
{
  final PlayerActivityFilter playerFilter;
  
  PlayerActivityFilter$5(PlayerActivityFilter filter)
  {
    this.playerFilter = filter;
  }
  
  public final void onClick(View view) {}
}
