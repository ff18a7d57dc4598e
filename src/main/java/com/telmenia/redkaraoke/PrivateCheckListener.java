/*
 * Switches the save panel from public to private when the private check is clicked. It turns
 * comments off, shows the solo choice and dims the duet button.
 */
package com.telmenia.redkaraoke;

import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Holds the panel views passed in by the player so one click can update them all together.
 */
final class PrivateCheckListener implements View.OnClickListener
{
    final KaraokePlayer player;
    private final ImageButton publicCheckButton;
    private final ImageButton privateCheckButton;
    private final EditText commentText;
    private final View commentBox;
    private final View soloButton;
    private final View duetButton;
    private final TextView modeLabel;

    PrivateCheckListener( KaraokePlayer karaokePlayer, ImageButton imageButton, ImageButton imageButton2, EditText editText, View view, View view2, View view3, TextView textView )
    {
        player = karaokePlayer;
        this.publicCheckButton = imageButton;
        this.privateCheckButton = imageButton2;
        this.commentText = editText;
        this.commentBox = view;
        this.soloButton = view2;
        this.duetButton = view3;
        this.modeLabel = textView;
    
	}

	public final void onClick(View view) {
        // Acts only from the public state, so a second click finds isPublic false and does
        // nothing.
        if (player.isPublic) {
            this.publicCheckButton.setBackgroundResource(R.drawable.btncheckoff);
            this.privateCheckButton.setBackgroundResource(R.drawable.btncheckon);
            this.commentText.setEnabled(false);
            this.commentBox.setBackgroundResource(R.drawable.boxcomment_off);
            this.player.isPublic = false;
            // Clearing commentsEnabled keeps SaveAndPublishTask out of its comment branch, which
            // it checks before all the others.
            this.player.commentsEnabled = false;
            this.soloButton.setBackgroundResource(R.drawable.solo_on_comment);
            this.duetButton.setBackgroundResource(R.drawable.duo_off_comment);
            this.modeLabel.setText(R.string.solo1);
            if (this.player.saveAudioOnly) {
                // Audio-only saves replace the label set just above with the solo3 text.
                this.modeLabel.setText(R.string.solo3);
            }
            // View.setAlpha exists only from API level 11, so older devices keep the duet button
            // at full opacity.
            if (Build.VERSION.SDK_INT >= 11) {
                this.duetButton.setAlpha(0.5f);
            }
        }
    }
}
