package com.telmenia.api;

/** A user's profile. */
public class Profile {
	public String id = "", username = "", group = "", level = "", flags = "", status = "", gender = "", city = "";
	public String country = "", bio = "", avatarUrl = "", localization = "";
	public int quota, duetCount, followingCount, followerCount, recordingCount, favoriteSongCount;
}
