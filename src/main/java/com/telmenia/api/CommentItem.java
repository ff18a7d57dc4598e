package com.telmenia.api;

/** A comment on a recording or duet. */
public class CommentItem {
	public String id = "", userName = "", date = "", text = "";
}
