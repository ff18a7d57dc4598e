/*
 * Plain public-field holder for one recording's file details, votes, plays and comment, plus a
 * second group of fields used for sharing it socially.
 */
package com.telmenia.rkinterface;

/* Class to contain information about an Recording File */
public class RecordingFile {
	// Definitions
	public String strRecordingFileID;
	public String strRecordingFileTitle;
	public String strRecordingFileArtist;
	public String strRecordingFileUser;
	public String strRecordingFileUserID;
	public String strRecordingFileImage;
	public String strRecordingFileURL;
	public String strRecordingFileRecordingDate;
	public int iRecordingFileNovotes;
	public int iRecordingFileRecordingS3;
	public int iRecordingFileRecordingType;
	public double dblRecordingFileAverage;
	public int iRecordingFileVotes;
	public int iRecordingFilePlays;
	public String strRecordingFileComment;

	/**
	 * These six fields have the same names as those of SocialEntry but are separate copies held in
	 * this object.
	 */
	public String strSocialTitle;
	public String strSocialDescription;
	public String strSocialImage;
	public String strSocialVideoSrc;
	public String strSocialURL;
	public String strSocialCaption;
}
