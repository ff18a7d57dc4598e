/*
 * Mutable holder of one karaoke's details from the server, set field by field with no checks. Only
 * sa, kn and languageId are ints, and the file and link fields are plain strings.
 */
package com.telmenia.redkaraoke.singrecord.webservice;

// One karaoke as karaoke.php describes it
public final class KaraokeFile {
    public String id;
    public String title;
    public String artist;
    public String androidAccess;
    public int sa;
    public int kn;
    public String lrc;
    public String scr;
    public String recFile;
    public int languageId;
    public String image;
    public String yt;
    public String ytId;
    public String said;
    public String ytFile;
    public String safile;
}
