/*
 * Receives the end of a download: success, or the exception that stopped it.
 */
package com.telmenia.redkaraoke.singrecord.player;

public interface DownloadCallback {
    void onComplete();
    void onError(Exception e);
}
