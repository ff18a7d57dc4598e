package com.telmenia.redkaraoke.singrecord.webservice;

/**
 * Plain field holder in which every field starts null.
 */
public final class SongDetail {
    public String socialUrl;
    public String socialTitle;
    public String socialDescription;
    public String socialImageSrc;
    public String socialVideoSrc;
    public String socialCaption;
}
