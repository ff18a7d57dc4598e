package com.telmenia.redkaraoke.singrecord.webservice;

/**
 * Plain field holder in which both fields start null.
 */
public final class SimpleMessage {
    public String code;
    public String text;
}
