package com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl;

/**
 * Start and end of the stretch of a recording an effect or filter applies to.
 */
public final class TimeRange<S, E> {
    private final S start;
    private final E end;

    /**
     * Start and end may be of any types; no order between them is checked.
     */
    public TimeRange(S start, E end) {
        this.start = start;
        this.end = end;
    }
}
