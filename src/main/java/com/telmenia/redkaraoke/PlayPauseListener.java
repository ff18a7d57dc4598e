package com.telmenia.redkaraoke;

/** What ExtVideoView's media controller is known as. */
public interface PlayPauseListener {
}
