package com.telmenia.redkaraoke.singrecord.webservice;

/**
 * Plain field holder in which both fields start null.
 */
public final class SimpleResult {
    public String status;
    public String message;
}
