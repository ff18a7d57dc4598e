package com.telmenia.api;

/** A user in a list. */
public class UserItem {
	public String id = "", username = "";
	public int recordings, comments, fans;
}
