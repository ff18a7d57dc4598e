package com.telmenia.api;

/** A karaoke song in a list (search, categories, favourites; also a song saved for offline use). */
public class KaraokeItem {
	public String id = "", title = "", artist = "", access = "", genre = "", imageUrl = "";
	public String rating = "", duration = "", year = "", downloaded = "";
	public int language;
}
