package com.telmenia.redkaraoke.singrecord.player;

/**
 * Unmutes the recorder after a one-second delay; if interrupted it stays muted.
 */
final class PlayerActivityFilter$4
  implements Runnable
{
  final PlayerActivityFilter playerFilter;
  
  PlayerActivityFilter$4(PlayerActivityFilter filter)
  {
    this.playerFilter = filter;
  }
  
  public final void run()
  {
    try
    {
      Thread.sleep(1000L);
      this.playerFilter.cameraRecorder.setMuted(false);
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
  }
}
