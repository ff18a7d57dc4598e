package com.telmenia.redkaraoke;

import android.view.View;

/**
 * Toggles listening: starts it when idle, otherwise releases the effect streams to stop it.
 */
final class KaraokePlayer$21
  implements View.OnClickListener
{
  final KaraokePlayer player;

  KaraokePlayer$21(KaraokePlayer player)
  {
    this.player = player;
  }

  @Override
  public final void onClick(View view)
  {
    if (!this.player.isListeningRecording)
    {
      this.player.startListening();
      return;
    }
    this.player.releaseEffectsStreams();
  }
}
