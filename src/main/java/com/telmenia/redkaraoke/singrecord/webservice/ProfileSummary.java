package com.telmenia.redkaraoke.singrecord.webservice;

public final class ProfileSummary {
    public String field1;
    public String field2;
    public String field3;
    public String field4;
    public String field5;
    public String field6;
}
