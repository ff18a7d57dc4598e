package com.telmenia.redkaraoke.singrecord.player;

/**
 * Turns the recorder's camera off after a one-second delay; if interrupted it stays on.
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
      this.playerFilter.cameraRecorder.setCameraEnabled(false);
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
  }
}
