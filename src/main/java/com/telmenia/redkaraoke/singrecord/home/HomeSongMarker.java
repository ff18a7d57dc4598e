package com.telmenia.redkaraoke.singrecord.home;

// Marker interface without members.
public interface HomeSongMarker {
}
