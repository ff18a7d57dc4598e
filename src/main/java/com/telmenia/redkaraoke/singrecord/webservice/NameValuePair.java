/*
 * Name and value pair fixed at construction, with no setters; ScoreService passes lists of these
 * to WebServiceTask as request parameters.
 */
package com.telmenia.redkaraoke.singrecord.webservice;

public final class NameValuePair {
    private String name;
    private String value;
    public NameValuePair(String name, String value){
        this.name = name;
        this.value = value;
    }
    public final String getName() {
        return name;
    }
    public final String getValue() {
        return value;
    }
}
