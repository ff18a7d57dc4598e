package com.telmenia.api;

/** An open duet in a list. */
public class DuetItem {
	public String id = "", title = "", artist = "", username = "", days = "";
}
