/*
 * Mutable holder for a user's profile: identity and profile text, counters, subscription, advert
 * and level settings, all as public fields that also have setters. The no-argument constructor
 * gives every String field a non-null default (id "0", level "1", levelName "R", the rest empty).
 * The parser constructor applies the same defaults, then overwrites only birthday, picture URL,
 * id, name and country, each only when the parser's value is non-null. isVIP reads the group
 * field, so that field must not be set to null.
 */
package com.telmenia.redkaraoke.singrecord.webservice;

import com.telmenia.redkaraoke.singrecord.util.api.UserXmlParser;

public class UserProfile {
    public String strUserProfileID;
    public String strUserProfileName;
    public String strUserProfileGroup;
    public String strUserProfileGenre;
    public String strUserProfilePictureURL;
    public String strUserProfileBackgroundURL;
    public String strUserProfileBIO;
    public String strUserProfileCity;
    public String strUserProfileLikes;
    public String strUserProfileOccupation;
    public String strUserProfileCountry;
    public String strUserProfileHomePage;
    public String strUserProfileSite;
    public String strUserBirthday;
    /**
     * Kept separate from iUserNumRecordings; each has its own setter, and neither is derived from
     * the other.
     */
    public int iNumRecordings;
    public int iNumComments;
    public int iNumFans;
    public String strUserSongsPurchased;
    public int iUserNumCredits;
    public int iUserNumSongsMonth;
    public String strUserProfileExpiryDate;
    public String strUserProfileRecurring;
    public String strUserProfilePaymentapi;
    public String strUserProfileVipType;
    public int iUserNumRecordings;
    public int iUserNumOpenDuets;
    /**
     * Has no setter and no explicit default, so it stays 0 unless assigned directly.
     */
    public int iUserNumOpenGroups;
    public int iUserNumFavSongs;
    public int iUserNumFollowers;
    public int iUserNumFollowing;
    public int numNotifications;
    public int numPrivateMessages;
    /**
     * Stored on its own, not computed from numNotifications and numPrivateMessages.
     */
    public int numTotalNotMess;
    public String strUserAdsTablet;
    public String strUserAds;
    public String strUserTrial;
    /**
     * Starts at 1, not 0, in both constructors.
     */
    public int iNumAdvertsRatio;
    public String levelName;
    public String level;
    public UserProfile() {
        // The id defaults to the string "0", not empty, so an unfilled profile still has an id;
        // ScoreService sends this value as the userid parameter.
        this.strUserProfileID = "0";
        this.strUserProfileName = "";
        this.strUserProfileGroup = "";
        this.strUserProfileGenre = "";
        this.strUserProfilePictureURL = "";
        this.strUserProfileBackgroundURL = "";
        this.strUserProfileBIO = "";
        this.strUserProfileCity = "";
        this.strUserProfileLikes = "";
        this.strUserProfileOccupation = "";
        this.strUserProfileCountry = "";
        this.strUserProfileHomePage = "";
        this.strUserProfileSite = "";
        this.strUserBirthday = "";
        this.strUserSongsPurchased = "";
        this.iUserNumCredits = 0;
        this.iUserNumSongsMonth = 0;
        this.strUserProfileExpiryDate = "";
        this.strUserProfileRecurring = "";
        this.strUserProfilePaymentapi = "";
        this.strUserProfileVipType = "";
        this.iUserNumRecordings = 0;
        this.iUserNumOpenDuets = 0;
        this.iUserNumFavSongs = 0;
        this.iUserNumFollowers = 0;
        this.iUserNumFollowing = 0;
        this.strUserAdsTablet = "";
        this.strUserAds = "";
        this.strUserTrial = "";
        this.iNumAdvertsRatio = 1;
        // Level defaults are levelName "R" and level "1", both stored as strings.
        this.levelName = "R";
        this.level = "1";
    }
    /**
     * Repeats the default block of the no-argument constructor, so a field added to one must be
     * defaulted in the other as well.
     */
    public UserProfile(UserXmlParser parser) {
        this.strUserProfileID = "0";
        this.strUserProfileName = "";
        this.strUserProfileGroup = "";
        this.strUserProfileGenre = "";
        this.strUserProfilePictureURL = "";
        this.strUserProfileBackgroundURL = "";
        this.strUserProfileBIO = "";
        this.strUserProfileCity = "";
        this.strUserProfileLikes = "";
        this.strUserProfileOccupation = "";
        this.strUserProfileCountry = "";
        this.strUserProfileHomePage = "";
        this.strUserProfileSite = "";
        this.strUserBirthday = "";
        this.strUserSongsPurchased = "";
        this.iUserNumCredits = 0;
        this.iUserNumSongsMonth = 0;
        this.strUserProfileExpiryDate = "";
        this.strUserProfileRecurring = "";
        this.strUserProfilePaymentapi = "";
        this.strUserProfileVipType = "";
        this.iUserNumRecordings = 0;
        this.iUserNumOpenDuets = 0;
        this.iUserNumFavSongs = 0;
        this.iUserNumFollowers = 0;
        this.iUserNumFollowing = 0;
        this.strUserAdsTablet = "";
        this.strUserAds = "";
        this.strUserTrial = "";
        this.iNumAdvertsRatio = 1;
        this.levelName = "R";
        this.level = "1";
        // Both parser and parser.getUser() must be non-null; a null field value keeps the default,
        // so a null name, for example, leaves strUserProfileName empty rather than null.
        if(parser.getUser().getBirthday() != null)
            this.strUserBirthday = parser.getUser().getBirthday();
        if(parser.getUser().getPictureUrl() != null)
            this.strUserProfilePictureURL = parser.getUser().getPictureUrl();
        if(parser.getUser().getUserId() != null)
            this.strUserProfileID = parser.getUser().getUserId();
        if(parser.getUser().getName() != null)
            this.strUserProfileName = parser.getUser().getName();
        if(parser.getUser().getCountry() != null)
            this.strUserProfileCountry = parser.getUser().getCountry();
    }
    public void setStrUserProfileID(String val) {
        this.strUserProfileID = val;
    }
    public void setStrUserProfileName(String val) {
        this.strUserProfileName = val;
    }
    /**
     * Stores the value with no null check; a null group makes isVIP throw a NullPointerException.
     */
    public void setStrUserProfileGroup(String val) {
        this.strUserProfileGroup = val;
    }
    public void setStrUserProfileGenre(String val) {
        this.strUserProfileGenre = val;
    }
    public void setStrUserProfilePictureURL(String val) {
        this.strUserProfilePictureURL = val;
    }
    public void setStrUserProfileBIO(String val) {
        this.strUserProfileBIO = val;
    }
    public void setStrUserProfileCity(String val) {
        this.strUserProfileCity = val;
    }
    public void setStrUserProfileLikes(String val) {
        this.strUserProfileLikes = val;
    }
    public void setStrUserProfileOccupation(String val) {
        this.strUserProfileOccupation = val;
    }
    public void setStrUserProfileCountry(String val) {
        this.strUserProfileCountry = val;
    }
    public void setStrUserProfileHomePage(String val) {
        this.strUserProfileHomePage = val;
    }
    public void setStrUserProfileSite(String val) {
        this.strUserProfileSite = val;
    }
    public void setStrUserBirthday(String val) {
        this.strUserBirthday = val;
    }
    /**
     * Sets iNumRecordings, not the separate iUserNumRecordings.
     */
    public void setiNumRecordings(int val) {
        this.iNumRecordings = val;
    }
    public void setiNumComments(int val) {
        this.iNumComments = val;
    }
    public void setiNumFans(int val) {
        this.iNumFans = val;
    }
    public void setStrUserSongsPurchased(String val) {
        this.strUserSongsPurchased = val;
    }
    public void setiUserNumCredits(int val) {
        this.iUserNumCredits = val;
    }
    public void setiUserNumSongsMonth(int val) {
        this.iUserNumSongsMonth = val;
    }
    public void setStrUserProfileExpiryDate(String val) {
        this.strUserProfileExpiryDate = val;
    }
    public void setStrUserProfileRecurring(String val) {
        this.strUserProfileRecurring = val;
    }
    public void setStrUserProfilePaymentapi(String val) {
        this.strUserProfilePaymentapi = val;
    }
    public void setStrUserProfileVipType(String val) {
        this.strUserProfileVipType = val;
    }
    /**
     * Sets iUserNumRecordings only; iNumRecordings is not changed.
     */
    public void setiUserNumRecordings(int val) {
        this.iUserNumRecordings = val;
    }
    public void setiUserNumOpenDuets(int val) {
        this.iUserNumOpenDuets = val;
    }
    public void setiUserNumFavSongs(int val) {
        this.iUserNumFavSongs = val;
    }
    public void setiUserNumFollowers(int val) {
        this.iUserNumFollowers = val;
    }
    public void setiUserNumFollowing(int val) {
        this.iUserNumFollowing = val;
    }
    public void setStrUserAdsTablet(String val) {
        this.strUserAdsTablet = val;
    }
    public void setStrUserAds(String val) {
        this.strUserAds = val;
    }
    public void setStrUserTrial(String val) {
        this.strUserTrial = val;
    }
    public void setiNumAdvertsRatio(int val) {
        this.iNumAdvertsRatio = val;
    }
    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }
    public void setLevel(String level) {
        this.level = level;
    }
    public void setNumNotifications(int numNotifications) {
        this.numNotifications = numNotifications;
    }
    public void setNumPrivateMessages(int numPrivateMessages) {
        this.numPrivateMessages = numPrivateMessages;
    }
    /**
     * Overwrites the total directly; numNotifications and numPrivateMessages are not updated.
     */
    public void setNumTotalNotMess(int numTotalNotMess) {
        this.numTotalNotMess = numTotalNotMess;
    }
    /**
     * True when the group text is VIP in any letter case, for example "vip"; the empty default
     * gives false.
     */
    public boolean isVIP(){
        return this.strUserProfileGroup.equalsIgnoreCase("VIP");
    }
}
