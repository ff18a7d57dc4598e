/*
 * Data holder for one row of the conversation list read by MessageAdapter; all fields are set by
 * the constructor, and only the unread count changes afterward.
 */
package com.telmenia.redkaraoke.singrecord.messages;

public final class MessageItem {

    private String username;
    private String date;
    private String summary;
    private int messageCount;
    private String photoUrl;
    private String userId;

    public MessageItem(String username, String date, String summary,
            int messageCount, String photoUrl, String userId) {
        super();
        this.username = username;
        this.date = date;
        this.userId = userId;
        this.summary = summary;
        this.messageCount = messageCount;
        this.photoUrl = photoUrl;
    }

    public final String getUsername() {
        return username;
    }

    public final String getUserId() {
        return userId;
    }

    public final String getDate() {
        return date;
    }

    public final String getSummary() {
        return summary;
    }

    public final int getMessageCount() {
        return messageCount;
    }

    /**
     * Called by MessageAdapter after a conversation is opened, so later bindings hide the badge
     * and a second tap subtracts nothing from the shared totals.
     */
    public final void resetMessageCount() {
        this.messageCount = 0;
    }

    public final String getPhotoUrl() {
        return photoUrl;
    }

}
