/*
 * Plain public-field holder describing one listed recording, with its average rating, comment and
 * play counts, thumbnail and ranking type.
 */
package com.telmenia.rkinterface;

/* Class to contain information about an Recording */
public class RecordingEntry {
	// Definitions
	public String strRecordingID;
	public String strRecordingTitle;
	public String strRecordingArtist;
	public String strRecordingUser;
	public String strRecordingDate;
	public double dblRecordingAvg;
	public int iNumComments;
	public int iRecordingPlays;
	public String strThumbnail;
	public int iRecordingType;
	public String strRankingType;
}
