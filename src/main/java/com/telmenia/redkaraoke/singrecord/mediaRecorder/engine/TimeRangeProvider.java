package com.telmenia.redkaraoke.singrecord.mediaRecorder.engine;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.TimeRange;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.video.render.RenderSource;

import java.nio.ByteBuffer;

/**
 * A buffer filter: the stretch of the recording it applies to, what it does to a buffer and where its data come from.
 */
public interface TimeRangeProvider {
    TimeRange<Long, Long> getTimeRange();

    void clearBuffer(ByteBuffer buffer);

    RenderSource getSource();
}
