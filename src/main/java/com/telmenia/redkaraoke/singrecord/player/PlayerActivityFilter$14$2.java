package com.telmenia.redkaraoke.singrecord.player;

/**
 * Posts the private access$7500 step onto the UI thread.
 */
final class PlayerActivityFilter$14$2
  implements Runnable
{
  final PlayerActivityFilter$14 parent;
  
  PlayerActivityFilter$14$2(PlayerActivityFilter$14 parent)
  {
    this.parent = parent;
  }
  
  public final void run()
  {
    PlayerActivityFilter.access$7500(this.parent.playerFilter);
  }
}
