/*
 * Plain data holder for one stored local recording; id holds the database row's _id.
 */
package com.telmenia.rkinterface;

public class LocalRecordingEntry {
	// Definitions
	public String strSongID;
	public String strSongTitle;
	public String strSongArtist;
	public int iRecordingType;
	public String strFilename;
	public int iRecordingLength;
	public String strRecordingDate;
	public int id;
}
