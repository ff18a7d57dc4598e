/*
 * Holds a user's public profile as fixed values set once by the constructor and read through
 * getters. Text fields stay as the caller passed them, and the counts are ints, so the caller has
 * already parsed them.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

// A user's public profile as userprofile.php describes it
public final class UserProfile2 {
    /**
     * These strings are stored with no checks, so each can be null or empty if the caller passed
     * it that way.
     */
    private String userId, name, city, country, gender, pictureUrl, bio, birthday, siteUrl, backgroundUrl;
    /**
     * Taken from the constructor's vip argument and never changed afterwards.
     */
    private boolean vip;
    /**
     * Counts shown on the profile screen. They do not change after construction.
     */
    private int numFollowers, numFollowing, numComments, numOpenDuets, numRecordings;

    /**
     * Each kept argument is copied into its field as is. Nothing is validated, trimmed or parsed
     * here, so the caller decides the format of every value.
     */
    public UserProfile2(String userId, String name, String city, String country, String gender, String pictureUrl, String bio,
                        String birthday, boolean vip, int numFollowers, int numFollowing, String siteUrl, String expiryDate,
                        String recurring, String paymentApi, String vipType, int numComments, int numOpenDuets,
                        int numRecordings, String backgroundUrl) {
        this.userId = userId;
        this.name = name;
        this.city = city;
        this.country = country;
        this.gender = gender;
        this.pictureUrl = pictureUrl;
        this.bio = bio;
        this.birthday = birthday;
        this.vip = vip;
        this.numFollowers = numFollowers;
        this.numFollowing = numFollowing;
        this.siteUrl = siteUrl;
        this.numComments = numComments;
        this.numOpenDuets = numOpenDuets;
        this.numRecordings = numRecordings;
        this.backgroundUrl = backgroundUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getGender() {
        return gender;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getBio() {
        return bio;
    }

    public String getBirthday() {
        return birthday;
    }

    public boolean isVip() {
        return vip;
    }

    public int getNumFollowers() {
        return numFollowers;
    }

    public int getNumFollowing() {
        return numFollowing;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public int getNumComments() {
        return numComments;
    }

    public int getNumOpenDuets() {
        return numOpenDuets;
    }

    public int getNumRecordings() {
        return numRecordings;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }
}
