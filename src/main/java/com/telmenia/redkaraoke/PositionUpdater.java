/*
 * Refreshes the player's playback position and reposts itself on the player's handler every 200 ms
 * until removed.
 */
package com.telmenia.redkaraoke;

final class PositionUpdater
  implements Runnable
{
  final KaraokePlayer player;

  PositionUpdater(KaraokePlayer player)
  {
    this.player = player;
  }

  @Override
  public final void run()
  {
    this.player.updatePlaybackPosition();
    this.player.handler.postDelayed(this, 200L);
  }
}
