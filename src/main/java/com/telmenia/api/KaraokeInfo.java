package com.telmenia.api;

/** A karaoke song with the files needed to sing it. */
public class KaraokeInfo extends KaraokeItem {
	public String audioFile = "", lyricsFile = "", filePath = "", composer = "", format = "";
	public String youTubeFlag = "", youTubeVideoId = "", youTubeTitle = "", duetFlag = "";
	public int type, lyricsType, recordEnabled = 1, singAlong, isYouTube;
}
