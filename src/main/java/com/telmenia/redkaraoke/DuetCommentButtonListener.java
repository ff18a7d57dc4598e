/*
 * Switches the save panel from solo to duet when the duet button is tapped: it turns
 * commentsEnabled on and swaps both buttons' pictures and the solo label.
 */
package com.telmenia.redkaraoke;

import android.view.View;
import android.widget.TextView;

final class DuetCommentButtonListener
  implements View.OnClickListener
{
  final KaraokePlayer player;
  private final View btnSolo;
  private final View btnDueto;
  private final TextView tvSolo;

  DuetCommentButtonListener(KaraokePlayer player, View btnSolo, View btnDueto, TextView tvSolo)
  {
    this.player = player;
    this.btnSolo = btnSolo;
    this.btnDueto = btnDueto;
    this.tvSolo = tvSolo;
  }

  @Override
  public final void onClick(View view)
  {
    // Ignored when already on, when saving privately, for a duet or a re-recording (both flags
    // come from the IsDueto extra), or when saving audio only.
    if ((!this.player.commentsEnabled) && (this.player.isPublic) && (!this.player.isDuet) && (!this.player.isReRecording) && (!this.player.saveAudioOnly))
    {
      this.player.commentsEnabled = true;
      this.btnSolo.setBackgroundResource(R.drawable.solo_off_comment);
      this.btnDueto.setBackgroundResource(R.drawable.duo_on_comment);
      this.tvSolo.setText(R.string.solo2);
    }
  }
}
