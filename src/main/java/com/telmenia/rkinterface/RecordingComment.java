package com.telmenia.rkinterface;

/* Class to contain information about an Recording Comment */
public class RecordingComment {
	// Definitions
	public String strCommentID;
	/**
	 * All fields, the date included, are kept as strings without parsing.
	 */
	public String strCommentUser;
	public String strCommentDate;
	public String strCommentText;
	public String strRecordingID;
	public String[] arrResponses;
}
