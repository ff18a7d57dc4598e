package com.telmenia.api;

/** A recording's page: the recording, its singers, likes and the texts to share it. */
public class CommentData extends Recording {
	public String comment = "", date = "", partnerName = "", likedBy = "", coverUrl = "", avatarUrl = "";
	public String partnerAvatarUrl = "", karaokeId = "", userId = "", recordingFile = "";
	public String shareUrl = "", sharePicture = "", shareName = "", shareDescription = "", shareSource = "";
	public int duetFlag, likes, commentCount, type;
}
