package com.telmenia.redkaraoke.singrecord.profile.followers;

// A user in a followers, followings or search list; an advert row is an empty one marked as such
public final class Follower {
	/**
	 * Filled by the full constructor; left null on an advert row.
	 */
	private String userId;
	private String username;
	private String gender;
	private String city;
	private String country;
	/**
	 * Counts are held as text, exactly as given to the constructor; nothing here parses them.
	 */
	private String fansCount;
	private String recordingsCount;
	private String photoUrl;
	private boolean advert;

	/**
	 * Used for advert rows: every field stays null until markAsAdvert sets the flag.
	 */
	public Follower() {
	}

	public Follower(String userId, String username, String gender, String city, String country, String fansCount, String recordingsCount, String photoUrl) {
		this.userId = userId;
		this.username = username;
		this.gender = gender;
		this.city = city;
		this.country = country;
		this.fansCount = fansCount;
		this.recordingsCount = recordingsCount;
		this.photoUrl = photoUrl;
	}

	public String getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public String getGender() {
		return gender;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getFansCount() {
		return fansCount;
	}

	public String getRecordingsCount() {
		return recordingsCount;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public boolean isAdvert() {
		return advert;
	}

	/**
	 * One-way: nothing in the class clears the flag again.
	 */
	public void markAsAdvert() {
		advert = true;
	}
}
