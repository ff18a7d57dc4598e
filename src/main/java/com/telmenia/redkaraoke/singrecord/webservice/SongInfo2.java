package com.telmenia.redkaraoke.singrecord.webservice;

public final class SongInfo2 {
    public String field1;
    public String field2;
    public double score;
    public String field4;
    public String field5;
    public String field6;
    public String field7;
    public String field8;
}
