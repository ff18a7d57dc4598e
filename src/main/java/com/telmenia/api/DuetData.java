package com.telmenia.api;

/** An open duet's page. */
public class DuetData {
	public String duetId = "", songTitle = "", artist = "", userName = "", userId = "", comment = "", date = "", days = "";
	public String coverUrl = "", videoImageUrl = "", avatarUrl = "", karaokeId = "", recordingFile = "";
	public String shareUrl = "", sharePicture = "", shareName = "", shareDescription = "", shareSource = "";
	public int numComments, recordingType;
}
