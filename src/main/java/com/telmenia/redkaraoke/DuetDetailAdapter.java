/*
 * Shows an open duet's comments, with a header that plays the duet through VideoPlayer and carries
 * the ids and days needed to join it. The header is filled by CommentListAdapter2's shared header
 * method; the comment button opens CommentDueto.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telmenia.api.CommentItem;
import com.telmenia.api.DuetData;

import java.util.Vector;

/** An open duet's comments; the header plays the duet, where the user can join it. */
public class DuetDetailAdapter extends CommentListAdapter2 {
	DuetData duet;
	String karaokeId, avatarUrl;

	public DuetDetailAdapter(Activity activity, Vector<CommentItem> items) {
		super(activity, items);
	}

	public void setDuetData(DuetData duet, String karaokeId, String avatarUrl) {
		this.duet = duet;
		this.karaokeId = karaokeId;
		this.avatarUrl = avatarUrl;
	}

	@Override
	View header() {
		Intent play = new Intent(activity, VideoPlayer.class);
		play.putExtra("RecordingFile", duet.recordingFile);
		play.putExtra("IsAudio", duet.recordingType != 3 && duet.recordingType != 4);
		play.putExtra("Days", duet.days);
		play.putExtra("IdKaraoke", karaokeId);
		play.putExtra("DuetFileName", duet.recordingFile);
		play.putExtra("ImgAvatar", avatarUrl);
		play.putExtra("IdDueto", duet.duetId);
		return header(inflate(R.layout.rowcommentheaderlayout), duet.songTitle, duet.artist, duet.userName, duet.date,
				duet.numComments, duet.comment, play, CommentDueto.class, duet.duetId, duet.userId);
	}
}
