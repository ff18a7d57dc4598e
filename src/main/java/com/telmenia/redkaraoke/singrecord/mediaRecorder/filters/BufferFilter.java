/*
 * Stores a time range and reports it through TimeRangeProvider for subclasses to share.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.engine.TimeRangeProvider;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.TimeRange;

/**
 * Base class that exposes a stored time range.
 */
public abstract class BufferFilter implements TimeRangeProvider {

    private TimeRange<Long, Long> timeRange;

    /**
     * Declared final, so subclasses cannot override how the range is returned.
     */
    @Override
    public final TimeRange<Long, Long> getTimeRange() { return timeRange; }
}
