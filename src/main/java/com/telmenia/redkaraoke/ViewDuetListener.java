/*
 * Opens VideoPlayer for the player's duet recording and waits for a result. It passes the song,
 * the recorded file and the duet partner's name, avatar, duet id and days.
 */
package com.telmenia.redkaraoke;

import android.content.Intent;
import android.view.View;

final class ViewDuetListener implements View.OnClickListener {
    final KaraokePlayer player;

    ViewDuetListener(KaraokePlayer param) {
		player = param;
	}

	public final void onClick(View v) {
        Intent intent;
        // Both branches start the same activity; only the IsAudio extra, set for non-video duets,
        // tells them apart.
        if (this.player.isVideoDuet) {
            intent = new Intent( v.getContext(), VideoPlayer.class );
        } else {
            intent = new Intent( v.getContext(), VideoPlayer.class );
            intent.putExtra("IsAudio",true);
        }
        intent.putExtra( "SongTitle", this.player.karaokeInfo.title );
        intent.putExtra("Artist", this.player.karaokeInfo.artist );
        // RecordingFile is the player's regFilename, the recorded file handed to VideoPlayer.
        intent.putExtra("RecordingFile", this.player.regFilename );
        intent.putExtra("UserName", this.player.duetUserName );
        intent.putExtra("ImgAvatar", this.player.avatarUrl );
        intent.putExtra("IdDueto", this.player.duetId );
        intent.putExtra( "Days", this.player.duetDays );
        intent.putExtra( "IdKaraoke", this.player.karaokeInfo.id );
        // Started for a result with request code 0 from the player itself.
        this.player.startActivityForResult(intent, 0);
    }
}
