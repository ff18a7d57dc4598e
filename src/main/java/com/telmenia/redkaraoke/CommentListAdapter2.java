/*
 * Shows a recording's comments from the screen's own Vector. An item with id HEADER becomes the
 * recording's header, an item with id LOADMORE becomes the load-more row, and any other item
 * becomes a comment row. The header is filled from the CommentData given to setCommentData: its
 * play button opens VideoPlayer with the recording, and its comment button opens an editor screen
 * with the recording's ids. DuetDetailAdapter reuses the same filling through its own header().
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.telmenia.api.CommentData;
import com.telmenia.api.CommentItem;
import com.telmenia.helpers.DialogHelper;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.StringUtils;

import java.util.Vector;

/**
 * A recording's comments: the HEADER row shows the recording (play it, comment on it), then one
 * row per comment.
 */
public class CommentListAdapter2 extends ItemsAdapter<CommentItem> {
	public boolean loading;
	/**
	 * Stays null until setCommentData is called; until then the header row is the bare layout with
	 * no text and no buttons wired.
	 */
	CommentData data;

	public CommentListAdapter2(Activity activity, Vector<CommentItem> items) {
		super(activity, items);
	}

	public void setCommentData(CommentData data) {
		this.data = data;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CommentItem c = items.get(position);
		if (c.id.equals("LOADMORE"))
			return marker(R.layout.rowloadmorelayout, R.string.loadmore);
		if (c.id.equals("HEADER"))
			return header();
		View row = inflate(R.layout.rowcommentlayout);
		text(row, R.id.lblUserName, c.userName);
		text(row, R.id.lblCommentDate, c.date);
		text(row, R.id.lblCommentText, StringUtils.unescapeHtml(c.text));
		return row;
	}

	View header() {
		View row = inflate(R.layout.rowcommentheaderlayout);
		if (data == null)
			return row;
		Intent play = new Intent(activity, VideoPlayer.class);
		play.putExtra("RecordingFile", data.recordingFile);
		// Types 3 and 4 play as video; any other type, for example 1, is sent with IsAudio true.
		play.putExtra("IsAudio", data.type != 3 && data.type != 4);
		play.putExtra("ImgAvatar", data.avatarUrl);
		return header(row, data.title, data.artist, data.userName, data.date, data.likes, data.comment, play,
				CommentRecording.class, data.id, data.userId);
	}

	/** Fills the header row; its buttons play the recording and open the comment editor. */
	final View header(View row, String title, String artist, String user, String date, int likes, String comment,
			final Intent play, final Class<?> editor, final String id, final String userId) {
		text(row, R.id.lblRecordingTitle, title);
		text(row, R.id.lblRecordingArtist, artist);
		text(row, R.id.lblRecordingUser, user);
		text(row, R.id.lblRecordingDateContent, date);
		text(row, R.id.lblRecordingPopularityContent, String.valueOf(likes));
		text(row, R.id.txtComments, StringUtils.unescapeHtml(comment));
		// The title, artist and user extras are added to the caller's play intent, so that intent
		// is changed in place.
		play.putExtra("SongTitle", title);
		play.putExtra("Artist", artist);
		play.putExtra("UserName", user);
		row.findViewById(R.id.btnPlayRecording).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.startActivityForResult(play, 0);
			}
		});
		row.findViewById(R.id.btnComment).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Login is checked when the button is tapped, so a user who logs in afterwards can
				// comment without the row being rebuilt.
				if (!AppConfig.isLoggedIn) {
					DialogHelper.showLoginDialog(activity);
					return;
				}
				Intent intent = new Intent(activity, editor);
				// CommentAdapter reads this same recID extra from its screen's intent to load that
				// recording's comments.
				intent.putExtra("recID", id);
				intent.putExtra("recUserID", userId);
				activity.startActivityForResult(intent, 0);
			}
		});
		row.findViewById(R.id.btnFavorite).setVisibility(View.GONE);
		row.findViewById(R.id.btnShare).setVisibility(View.GONE);
		return row;
	}
}
