/*
 * Holds one recording's details, mostly as the strings the server sent, with getters. It keeps a
 * processing flag that markProcessed clears, and builds a gender, city and country summary from
 * string resources. getThumbnail downloads and decodes the image on the calling thread. On
 * Android's main thread that network call throws, and the method returns null.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.util.api.GroupMember;

import java.net.URL;
import java.util.ArrayList;

// A recording as play.php describes it
public final class Recording {
    /**
     * Counts such as numComments and numPlays stay as text and are never parsed.
     */
    private String recordingId, videoUrl, imageUrl, mediaType, userName, userId, title, artist, description,
            numComments, numLikes, date, userIds, numPlays, gender, city, country, avatarUrl, partnerUsername,
            partnerAvatarUrl, processing;
    private boolean duet, group;
    private ArrayList<GroupMember> groupMembers;

    /**
     * The groupMembers list is stored as passed, so the caller and this object share it.
     */
    public Recording(String recordingId, String videoUrl, String imageUrl, String mediaType, String userName, String userId,
                     String title, String artist, String description, String numComments, String numLikes, String date,
                     String userIds, String background, String numPlays, String gender, String city, String country,
                     String avatarUrl, String partnerUsername, String partnerGender, String partnerCity, String partnerCountry,
                     String partnerAvatarUrl, String processing, boolean duet, boolean group, ArrayList<GroupMember> groupMembers) {
        this.recordingId = recordingId;
        this.videoUrl = videoUrl;
        this.imageUrl = imageUrl;
        this.mediaType = mediaType;
        this.userName = userName;
        this.userId = userId;
        this.title = title;
        this.artist = artist;
        this.description = description;
        this.numComments = numComments;
        this.numLikes = numLikes;
        this.date = date;
        this.userIds = userIds;
        this.numPlays = numPlays;
        this.gender = gender;
        this.city = city;
        this.country = country;
        this.avatarUrl = avatarUrl;
        this.partnerUsername = partnerUsername;
        this.partnerAvatarUrl = partnerAvatarUrl;
        this.processing = processing;
        this.duet = duet;
        this.group = group;
        this.groupMembers = groupMembers;
    }

    public String getRecordingId() {
        return recordingId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getDescription() {
        return description;
    }

    public String getNumComments() {
        return numComments;
    }

    public String getNumLikes() {
        return numLikes;
    }

    public String getDate() {
        return date;
    }

    // Ids of the users who liked it, comma separated
    public String getUserIds() {
        return userIds;
    }

    public String getNumPlays() {
        return numPlays;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getPartnerUsername() {
        return partnerUsername;
    }

    public String getPartnerAvatarUrl() {
        return partnerAvatarUrl;
    }

    /**
     * Comparing from the "1" literal means a null processing value counts as not processing. So
     * does any value other than "1".
     */
    public boolean isProcessing() {
        return "1".equals(processing);
    }

    /**
     * Sets "0", so isProcessing returns false from then on.
     */
    public void markProcessed() {
        processing = "0";
    }

    public boolean isDuet() {
        return duet;
    }

    public boolean isGroup() {
        return group;
    }

    public ArrayList<GroupMember> getGroupMembers() {
        return groupMembers;
    }

    // The singer's gender, city and country as the profile lists show them
    public String getSummary(Activity activity) {
        // Gender is matched exactly against "Hombre" and "Mujer", and any other value gives no
        // prefix. "Mujer", "Lima", "Peru" gives "<female string>, Lima, Peru". A null city or
        // country is printed as "null".
        String sex = "Hombre".equals(gender) ? activity.getString(R.string.male) + ", " : "Mujer".equals(gender) ? activity.getString(R.string.female) + ", " : "";
        return sex + city + ", " + country;
    }

    // The recording's image, fetched from the network; null when it can't be had
    public Bitmap getThumbnail(Context context) {
        try {
            // openStream blocks until the download ends. Any failure, such as a bad URL or no
            // network, is caught and gives null. decodeStream also returns null when the data is
            // not an image.
            return BitmapFactory.decodeStream(new URL(imageUrl).openStream());
        } catch (Exception e) {
            return null;
        }
    }
}
