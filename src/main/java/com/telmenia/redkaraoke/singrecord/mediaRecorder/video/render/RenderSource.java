package com.telmenia.redkaraoke.singrecord.mediaRecorder.video.render;

/**
 * Source of the data a buffer filter works on.
 */
public interface RenderSource {
}
