package com.telmenia.rkinterface;

/* Class containing social content for a recording */
public class SocialEntry {
	// Definitions
	public String strSocialTitle;
	/**
	 * These are the same six fields as the social block of RecordingFile.
	 */
	public String strSocialDescription;
	public String strSocialImage;
	public String strSocialVideoSrc;
	public String strSocialURL;
	public String strSocialCaption;
}
