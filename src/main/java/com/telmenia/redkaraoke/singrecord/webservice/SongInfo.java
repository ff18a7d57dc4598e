/*
 * Plain public-field holder for one song's details with no behaviour; unset strings stay null,
 * unset numbers zero, and genres may be null.
 */
package com.telmenia.redkaraoke.singrecord.webservice;

public final class SongInfo {
    public String id;
    public String title;
    public String artist;
    public String quality;
    public String androidAccess;
    public int sa;
    public int kn;
    public int noGuide;
    public int chorus;
    public int lyrics;
    public int language;
    public String[] genres;
    public String image;
    public String yt;
    public int recorded;
    public int openDuets;
}
