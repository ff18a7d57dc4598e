/*
 * Switches the save panel back to solo when comments are on. It clears commentsEnabled, swaps the
 * solo and duet backgrounds and sets the solo label, using solo3 for audio-only saves. A click
 * while already in solo mode changes nothing.
 */
package com.telmenia.redkaraoke;

import android.view.View;
import android.widget.TextView;

final class SoloButtonListener
  implements View.OnClickListener
{
  final KaraokePlayer player;
  private final View btnSolo;
  private final View btnDueto;
  private final TextView tvSolo;

  SoloButtonListener(KaraokePlayer player, View btnSolo, View btnDueto, TextView tvSolo)
  {
    this.player = player;
    this.btnSolo = btnSolo;
    this.btnDueto = btnDueto;
    this.tvSolo = tvSolo;
  }

  @Override
  public final void onClick(View view)
  {
    if (this.player.commentsEnabled)
    {
      this.player.commentsEnabled = false;
      this.btnSolo.setBackgroundResource(R.drawable.solo_on_comment);
      this.btnDueto.setBackgroundResource(R.drawable.duo_off_comment);
      this.tvSolo.setText(R.string.solo1);
      if (this.player.saveAudioOnly)
        this.tvSolo.setText(R.string.solo3);
    }
  }
}
