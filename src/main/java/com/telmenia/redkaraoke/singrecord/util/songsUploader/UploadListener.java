/*
 * Receives the outcome of one upload; SongsUploader implements it.
 */
package com.telmenia.redkaraoke.singrecord.util.songsUploader;

public interface UploadListener
{
	void onUploadFinished(boolean isOK, boolean error, UploadItem item);
}
