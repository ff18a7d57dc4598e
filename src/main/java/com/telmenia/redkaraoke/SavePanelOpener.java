/*
 * Opens the save panel after two gates. A logged-out user gets the login dialog, and a non-VIP
 * user is sent to AlertGoVip with the song id. For VIP users it releases the effect streams, hides
 * the effects and listen controls and resets the panel to solo. It then sets up the comment
 * controls before calling initSaveDialog.
 */
package com.telmenia.redkaraoke;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.helpers.DialogHelper;

final class SavePanelOpener
  implements View.OnClickListener
{
  final KaraokePlayer player;
  private final View dialogView;

  SavePanelOpener(KaraokePlayer player, View dialogView)
  {
    this.player = player;
    this.dialogView = dialogView;
  }

  @Override
  public final void onClick(View view)
  {
    if (!AppConfig.isLoggedIn)
    {
      this.player.dialog = DialogHelper.showLoginDialog(this.player.activity);
      return;
    }
    // Group names are compared case-insensitively, so "vip" also passes; userGroup must be
    // non-null.
    if (!AppConfig.userGroup.equalsIgnoreCase("VIP"))
    {
      Intent intent = new Intent(view.getContext(), AlertGoVip.class);
      intent.putExtra("SongId", this.player.karaokeInfo.id);
      // Request code 0 is used for the VIP activity's result.
      this.player.activity.startActivityForResult(intent, 0);
      return;
    }
    this.player.releaseEffectsStreams();
    this.player.findViewById(R.id.baseeffects).setVisibility(View.INVISIBLE);
    this.player.findViewById(R.id.btnListenToRecording).setVisibility(View.INVISIBLE);
    this.player.findViewById(R.id.RelativeLyricsVideoLayoutTop).setVisibility(View.INVISIBLE);
    // commentsEnabled is cleared here, so the check below passes only for duets and re-recordings.
    this.player.commentsEnabled = false;
    this.player.findViewById(R.id.btnSolo).setBackgroundResource(R.drawable.solo_on_comment);
    this.player.findViewById(R.id.btnDueto).setBackgroundResource(R.drawable.duo_off_comment);
    this.dialogView.setVisibility(View.VISIBLE);
    TextView soloText = (TextView)this.player.findViewById(R.id.textosolo1);
    soloText.setText(R.string.solo1);
    if (this.player.saveAudioOnly)
      soloText.setText(R.string.solo3);
    View checkText = this.player.findViewById(R.id.textcheck2);
    if ((this.player.commentsEnabled) || (this.player.isDuet) || (this.player.isReRecording))
    {
      checkText.setVisibility(View.GONE);
      CheckBox allowComments = (CheckBox)this.player.findViewById(R.id.chkAllowComments);
      EditText comments = (EditText)this.player.findViewById(R.id.txtComments);
      allowComments.setEnabled(true);
      comments.setEnabled(true);
      this.dialogView.setBackgroundResource(R.drawable.boxcomment);
      // In those modes the comment checkbox and field are enabled, and the checkbox takes the duet
      // drawable.
      allowComments.setButtonDrawable(R.drawable.checkboxduo);
    }
    else
    {
      checkText.setVisibility(View.VISIBLE);
    }
    this.player.initSaveDialog();
  }
}
