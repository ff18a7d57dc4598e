/*
 * Click listener whose onClick does nothing, holding a PlayerActivityFilter reference it never
 * reads.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.view.View;

final class NoOpClickListener
  implements View.OnClickListener
{
  final PlayerActivityFilter playerFilter;
  
  NoOpClickListener(PlayerActivityFilter filter)
  {
    this.playerFilter = filter;
  }
  
  public final void onClick(View view) {}
}
