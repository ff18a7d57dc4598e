/*
 * Mutable holder of one recording's details, filled field by field with no checks. average is a
 * double, the counts, recType, sa and isDuet are ints, and the date and file fields are text.
 */
package com.telmenia.redkaraoke.singrecord.webservice;

public final class RecordingInfo {
    public String id;
    public String title;
    public String artist;
    public String user;
    public String userName;
    public String avatar;
    public double average;
    public int votes;
    public int plays;
    public int numComments;
    public String partner;
    public String partnerAvatar;
    public String recDate;
    public String recFile;
    public int recType;
    public int sa;
    public String songId;
    public String thumbnail;
    public int isDuet;
}
