/*
 * Single-method callback that receives a response body as a string.
 */
package com.telmenia.redkaraoke.singrecord.webservice;

public interface ResponseCallback {
    void onResponse(String response);
}
