/*
 * Plain holder for a user, avatar, recording id, date, comment id and text.
 */
package com.telmenia.redkaraoke.singrecord.webservice;

public final class ProfileSummary {
    public String user;
    public String avatar;
    public String recId;
    public String date;
    public String commentId;
    public String text;
}
