package com.telmenia.api;

/** A published recording in a list. */
public class Recording {
	public String id = "", title = "", artist = "", userName = "", imageUrl = "";
	public int plays;
}
