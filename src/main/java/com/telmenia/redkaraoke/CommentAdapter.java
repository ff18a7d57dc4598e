/*
 * Lists the comments of the recording whose id is the screen's recID extra, one page at a time
 * through ApiClient.loadComments. Each row shows the author, the date and the text passed through
 * StringUtils.unescapeHtml.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.telmenia.api.ApiClient;
import com.telmenia.api.CommentItem;
import com.telmenia.redkaraoke.singrecord.util.StringUtils;

/** The comments of the recording or duet the screen shows (its extra recID). */
public class CommentAdapter extends PagedAdapter<CommentItem> {

	public CommentAdapter(Activity activity, int listType) {
		super(activity);
		load();
	}

	/**
	 * Asks for one page starting at offset from and returns loadComments' result unchanged.
	 */
	int loadPage(ApiClient api, int from) {
		return api.loadComments(activity.getIntent().getStringExtra("recID"), from);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CommentItem c = items.get(position);
		View row = inflate(R.layout.rowcommentlayout);
		text(row, R.id.lblUserName, c.userName);
		text(row, R.id.lblCommentDate, c.date);
		text(row, R.id.lblCommentText, StringUtils.unescapeHtml(c.text));
		return row;
	}
}
