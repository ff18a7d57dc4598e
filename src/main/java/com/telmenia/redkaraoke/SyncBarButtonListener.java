/*
 * Opens the sync effect bar. When the bar is not already showing, the player hides its effect
 * bars, resets the effect icons, lights the sync icon and then shows this bar. A tap while the bar
 * is showing does nothing.
 */
package com.telmenia.redkaraoke;

import android.view.View;

final class SyncBarButtonListener
  implements View.OnClickListener
{
  final KaraokePlayer player;

  SyncBarButtonListener(KaraokePlayer player)
  {
    this.player = player;
  }

  @Override
  public final void onClick(View view)
  {
    View bottomBar = this.player.findViewById(R.id.baseeffectsbottom4);
    if (bottomBar.getVisibility() != View.VISIBLE)
    {
      this.player.hideEffectBottomBars();
      this.player.resetEffectIcons();
      this.player.syncIcon.setImageResource(R.drawable.btnsincplayer_on);
      bottomBar.setVisibility(View.VISIBLE);
    }
  }
}
