package com.telmenia.redkaraoke.singrecord.player;

/**
 * Turns the recorder's camera off after a one-second delay; if interrupted it stays on.
 */
final class CameraOffRunnable
  implements Runnable
{
  final PlayerActivityFilter playerFilter;
  
  CameraOffRunnable(PlayerActivityFilter filter)
  {
    this.playerFilter = filter;
  }
  
  public final void run()
  {
    try
    {
      // Blocks its thread for a second, so it must not run on the UI thread.
      Thread.sleep(1000L);
      this.playerFilter.cameraRecorder.setCameraEnabled(false);
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
  }
}
