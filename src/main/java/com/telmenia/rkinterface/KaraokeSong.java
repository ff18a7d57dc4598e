/*
 * Plain data holder for one song's catalog and recording details; every field except iLanguage is
 * public, and iLanguage is visible only within this package.
 */
package com.telmenia.rkinterface;

/* Class to contain information about an Song */
public class KaraokeSong {
	// Definitions
	public String strSongID;
	public String strSongTitle;
	public String strSongArtist;
	public String[] arrGenres;
	public String strSongQuality;
	public String strSongAccess;
	public String strRecLength;
	public String strDBID;
	public String strLocalFile;
	public String strRecDate;
	public int iRecType;
	public int iLyrics;
	public int iChorus;
	public int iNoGuide;
	public int iTimesRecorded;
	int iLanguage;
}
