/*
 * Plain data holder for one recording's details. Every field is public and mutable, and there are
 * no methods or checks. Whatever fills it sets the fields directly, so a field the source omits
 * stays null or zero.
 */
package com.telmenia.redkaraoke.singrecord.webservice;

// One recording as play.php describes it; url is its social_url
public final class RecordingInfo2 {
    public String id;
    public String title;
    public String artist;
    public String user;
    public String userId;
    public String userLikes;
    public String userAvatar;
    public String recDate;
    public int recType;
    public int noVotes;
    public double average;
    public int votes;
    public int plays;
    public String comment;
    public int comments;
    public String recFile;
    public String image;
    public String artImage;
    public String songId;
    public int isDuet;
    public String partner;
    public String partnerAvatar;
    public String url;
    public String socialTitle;
    public String socialDescription;
    public String socialImageSrc;
    public String socialVideoSrc;
    public String socialCaption;
}
