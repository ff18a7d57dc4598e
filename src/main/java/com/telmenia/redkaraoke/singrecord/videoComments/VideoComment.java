/*
 * Holds one comment on a video: its id, author, date, text, picture, video and avatar URLs, and a
 * list of replies that are themselves VideoComment objects, so comments can nest into a tree.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import java.util.List;

public final class VideoComment {
    private String pictureUrl;
    private String videoUrl;
    /**
     * The list reference is stored as given, not copied, so changes made through the caller's list
     * or through getReplies show up here; it is null if constructed with null.
     */
    private List<VideoComment> replies;
    private String id;
    private String author;
    private String text;
    private String date;
    private String avatarUrl;
    /**
     * Parameter order puts date before text, unlike the field order, so positional callers must
     * follow this signature exactly.
     */
    public VideoComment(String id, String author, String date, String text, String pictureUrl, String videoUrl, String avatarUrl, List<VideoComment> replies) {
        this.id = id;
        this.author = author;
        this.date = date;
        this.text = text;
        this.avatarUrl = avatarUrl;
        this.pictureUrl = pictureUrl;
        this.videoUrl = videoUrl;
        this.replies = replies;
    }
    public final String getAvatarUrl() {
        return this.avatarUrl;
    }
    public final String getPictureUrl() {
        return this.pictureUrl;
    }
    public final String getVideoUrl() {
        return this.videoUrl;
    }
    public final List<VideoComment> getReplies() {
        return this.replies;
    }
    /**
     * Replaces the whole reply list reference rather than merging into the existing one.
     */
    public final void setReplies(List<VideoComment> replies) {
        this.replies = replies;
    }
    public final String getAuthor() {
        return this.author;
    }
    public final String getText() {
        return this.text;
    }
    public final String getId() {
        return this.id;
    }
}
