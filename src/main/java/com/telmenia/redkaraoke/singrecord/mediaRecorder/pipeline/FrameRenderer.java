package com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.Size;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.TimeRange;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.ShaderProgram;

/**
 * An effect the preview renderer draws each camera frame through.
 */
public interface FrameRenderer {
    TimeRange<Long, Long> getTimeRange();

    void setTimeRange(TimeRange<Long, Long> timeRange);

    void initialize();

    void setViewSize(Size viewSize);

    /**
     * textureTimeUs is in microseconds; the preview renderer passes the camera timestamp divided
     * by 1000.
     */
    void draw(int textureId, long textureTimeUs, float[] textureTransform, ShaderProgram.ScaleMode textureScale);

    ShaderProgram.ScaleMode getScaleMode();

    void setScaleMode(ShaderProgram.ScaleMode scaleMode);

    int getTextureUnit();

    void setTextureUnit(int textureUnit);

    /**
     * Makes the next draw build the program again, e.g. on a new GL context.
     */
    void markUninitialized();
}
