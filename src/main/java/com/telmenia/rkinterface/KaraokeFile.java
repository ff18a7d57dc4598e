package com.telmenia.rkinterface;

/* Class to contain information about an Karaoke File */
public class KaraokeFile {
	// Definitions
	public String strKaraokeID;
	/**
	 * These are plain public strings with no checks; unset fields stay null.
	 */
	public String strKaraokeTitle;
	public String strKaraokeArtist;
	public String strKaraoke_MP3_URL;
	public String strKaraoke_LRC_URL;
	public String strKaraokeAccess;
}
