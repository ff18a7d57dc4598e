/*
 * Data holder for one entry of a direct-message conversation, filled once through the constructor
 * and read back through getters by DirectMessageAdapter, which uses the username to pick the row
 * layout and to group consecutive entries from the same sender.
 */
package com.telmenia.redkaraoke.singrecord.messages;

public final class DirectMessage {

    private String username;
    private String date;
    private String summary;
    private int messageCount;
    private String photoUrl;
    private String email;
    private String userId;
    private String userCode;

    public DirectMessage(String username, String date, String summary,
                         int messageCount, String photoUrl, String email, String userId, String userCode) {
        super();
        this.username = username;
        this.date = date;
        this.email = email;
        this.summary = summary;
        this.messageCount = messageCount;
        this.photoUrl = photoUrl;
        this.userId = userId;
        this.userCode = userCode;
    }

    /**
     * The adapter compares this name with the signed-in user and with the previous entry's name; a
     * null name on the previous entry is caught there and leaves the photo shown.
     */
    public final String getUsername() {
        return username;
    }

    public final String getUserId() {
        return userId;
    }

    public final String getUserCode() {
        return userCode;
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

    public final String getPhotoUrl() {
        return photoUrl;
    }
}
