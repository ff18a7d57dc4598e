package com.telmenia.redkaraoke.singrecord.mediaRecorder.effects;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.video.render.RenderSource;

/**
 * Source of an effect's data.
 */
public interface EffectSource extends RenderSource {
}
