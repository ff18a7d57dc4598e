/*
 * Mutable holder of one duet's details, filled and read field by field with no logic of its own.
 * The counts and duetType are ints, while dates and daysLeft are kept as text.
 */
package com.telmenia.redkaraoke.singrecord.webservice;

public final class DuetInfo2 {
    public String id;
    public String title;
    public String artist;
    public String user;
    public String userName;
    public String avatar;
    public String duetDate;
    public int duetType;
    public String duetFile;
    public String image;
    public int numComments;
    public int recordedTimes;
    public String songId;
    public String thumbnail;
    public String daysLeft;
}
