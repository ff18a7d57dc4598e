package com.telmenia.redkaraoke.singrecord.mediaRecorder.effects;

/**
 * The recording the effects are loaded for; ResourceManager keeps it.
 */
public interface RecorderHost {
}
