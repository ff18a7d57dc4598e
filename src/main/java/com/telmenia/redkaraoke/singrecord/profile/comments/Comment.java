package com.telmenia.redkaraoke.singrecord.profile.comments;

// A comment left on a profile or on one of its recordings
public final class Comment {
    /**
     * Counts and the date are held as text as received. Nothing is parsed, and nulls pass through
     * unchanged.
     */
    private String commentId, recordingId, userName, profileImageUrl, commentText, date, songTitle, songArtist,
            numComments, numLikes, numRecs, songPhotoUrl, site;

    /**
     * Every parameter is a String, so two swapped arguments still compile. Callers must keep this
     * exact order.
     */
    public Comment(String commentId, String recordingId, String userName, String profileImageUrl, String commentText,
                   String date, String songTitle, String songArtist, String numComments, String numLikes, String numRecs,
                   String songPhotoUrl, String site) {
        this.commentId = commentId;
        this.recordingId = recordingId;
        this.userName = userName;
        this.profileImageUrl = profileImageUrl;
        this.commentText = commentText;
        this.date = date;
        this.songTitle = songTitle;
        this.songArtist = songArtist;
        this.numComments = numComments;
        this.numLikes = numLikes;
        this.numRecs = numRecs;
        this.songPhotoUrl = songPhotoUrl;
        this.site = site;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getRecordingId() {
        return recordingId;
    }

    public String getUserName() {
        return userName;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getCommentText() {
        return commentText;
    }

    public String getDate() {
        return date;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public String getSongArtist() {
        return songArtist;
    }

    public String getNumComments() {
        return numComments;
    }

    public String getNumLikes() {
        return numLikes;
    }

    public String getNumRecs() {
        return numRecs;
    }

    public String getSongPhotoUrl() {
        return songPhotoUrl;
    }

    public String getSite() {
        return site;
    }
}
