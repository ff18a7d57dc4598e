/*
 * Polls the listen channel every 50 ms while BASS reports it playing, then stops the backing
 * channel and hands the rest of the cleanup to ListenEndReleaser on the UI thread.
 */
package com.telmenia.redkaraoke;

import com.un4seen.bass.BASS;

final class ListenEndWatcher
  implements Runnable
{
  final KaraokePlayer player;

  ListenEndWatcher(KaraokePlayer player)
  {
    this.player = player;
  }

  @Override
  public final void run()
  {
    // Wait until the playing channel has finished before stopping its companion
    while (BASS.BASS_ChannelIsActive(this.player.listenChannel) == BASS.BASS_ACTIVE_PLAYING)
    {
      try
      {
        Thread.sleep(50L);
      }
      catch (InterruptedException e)
      {
        // An interrupt is only logged and polling goes on, so interrupting this thread does not
        // end the wait.
        e.printStackTrace();
      }
    }
    BASS.BASS_ChannelStop(this.player.backingChannel);
    this.player.activity.runOnUiThread(new ListenEndReleaser(this));
  }
}
