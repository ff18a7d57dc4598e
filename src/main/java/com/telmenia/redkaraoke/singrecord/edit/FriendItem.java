/*
 * Holds the display fields of one user row, built from either a SocialUser or a Follower. Both
 * constructors are private, so items come only from the two static list converters. Counts are
 * kept as the strings received. Two items are equal when their ids are equal, which is what the
 * contains and remove lookups on selection lists rely on.
 */
package com.telmenia.redkaraoke.singrecord.edit;

import com.telmenia.redkaraoke.singrecord.networks.SocialUser;
import com.telmenia.redkaraoke.singrecord.profile.followers.Follower;

import java.util.ArrayList;

/**
 * Friend info to be displayed in lists.
 *
 */
public final class FriendItem {
    private String id;
    private String name;
    private String photoUrl;
    private String numRecs;
    /**
     * Set only from a SocialUser whose group is exactly "VIP"; items built from a Follower keep
     * false.
     */
    private boolean vip = false;
    private String numFans;
    private String summary;
    private boolean selected = false;

    private FriendItem(SocialUser user) {
        this.id = user.getId();
        this.name = user.getName();
        this.photoUrl = user.getAvatar();
        this.numRecs = user.getNumRecordings();
        this.numFans = user.getNumFollowing();
        // The group is the receiver of equals, so a SocialUser passed here must have a non-null
        // group.
        this.vip = user.getGroup().equals("VIP") ? true: false;
        // For both sources the row summary is the user's city.
        this.summary = user.getCity();


    }

    private FriendItem(Follower user) {
        this.id = user.getUserId();
        this.name = user.getUsername();
        this.photoUrl = user.getPhotoUrl();
        this.numRecs = user.getRecordingsCount();
        this.numFans = user.getFansCount();
        this.summary = user.getCity();


    }

    /**
     * Converts each user in input order into a new list; an empty input gives an empty list.
     */
    public static ArrayList<FriendItem> fromNetworkUsers(ArrayList<SocialUser> users) {
        ArrayList<FriendItem> fis = new ArrayList<>();
        for (SocialUser m :
                users) {
            FriendItem f = new FriendItem(m);
            fis.add(f);
        }
        return fis;
    }

    public static ArrayList<FriendItem> fromFollowerUsers(ArrayList<Follower> users) {
        ArrayList<FriendItem> fis = new ArrayList<>();
        for (Follower m :
                users) {
            FriendItem f = new FriendItem(m);
            fis.add(f);
        }
        return fis;
    }


    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getNumRecs() {
        return numRecs;
    }

    public String getNumFans() {
        return numFans;
    }

    public String getSummary() {
        return summary;
    }

    public void setSelected(boolean s){
        this.selected = s;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FriendItem that = (FriendItem) o;

        // Only ids are compared, so items built from a SocialUser and a Follower for the same id
        // are equal; the receiver's id must be non-null.
        return id.equals(that.getId());
    }
}
