/*
 * Click handler that toggles listening to the recording: it starts listening when
 * isListeningRecording is false and otherwise releases the effects streams.
 */
package com.telmenia.redkaraoke;

import android.view.View;

final class ListenToggleListener
  implements View.OnClickListener
{
  final KaraokePlayer player;

  ListenToggleListener(KaraokePlayer player)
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
