/*
 * Switches the save panel from private to public: it checks the public box, re-enables the comment
 * field and its box, and sets isPublic. A click while already public changes nothing.
 */
package com.telmenia.redkaraoke;

import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

final class PublicCheckListener
  implements View.OnClickListener
{
  final KaraokePlayer player;
  private final ImageButton checkYes;
  private final ImageButton checkNo;
  private final EditText txtComments;
  private final View dialogView;
  private final View viewOpaque2;

  PublicCheckListener(KaraokePlayer player, ImageButton checkYes, ImageButton checkNo, EditText txtComments, View dialogView, View viewOpaque2)
  {
    this.player = player;
    this.checkYes = checkYes;
    this.checkNo = checkNo;
    this.txtComments = txtComments;
    this.dialogView = dialogView;
    this.viewOpaque2 = viewOpaque2;
  }

  @Override
  public final void onClick(View view)
  {
    if (!this.player.isPublic)
    {
      this.checkYes.setBackgroundResource(R.drawable.btncheckon);
      this.checkNo.setBackgroundResource(R.drawable.btncheckoff);
      this.txtComments.setEnabled(true);
      this.dialogView.setBackgroundResource(R.drawable.boxcomment);
      this.player.isPublic = true;
      // viewOpaque2 returns to full opacity only for a plain solo save, not a duet, re-recording
      // or audio-only one. This happens only on API 11 or later, where setAlpha exists.
      if ((!this.player.isDuet) && (!this.player.isReRecording) && (!this.player.saveAudioOnly) && (Build.VERSION.SDK_INT >= 11))
        this.viewOpaque2.setAlpha(1.0F);
    }
  }
}
