package com.telmenia.redkaraoke.singrecord.player;

/**
 * Runs setUpPlayerControls; meant to be posted to the UI thread.
 */
final class PlayerControlsSetupRunnable
  implements Runnable
{
  final SongInfoLoadTask parent;
  
  PlayerControlsSetupRunnable(SongInfoLoadTask parent)
  {
    this.parent = parent;
  }
  
  public final void run()
  {
    PlayerActivityFilter.setUpPlayerControls(this.parent.playerFilter);
  }
}
