package com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline;

import android.view.Surface;

import java.io.IOException;

/**
 * Video track encoder of the camera pipeline: frames drawn on its input surface go into an MP4 file.
 */
public interface VideoEncoder {
    /**
     * @param bitRate bit rate in kbit/s
     */
    void setBitRate(int bitRate);

    /**
     * Frames per second.
     */
    void setFrameRate(int frameRate);

    /**
     * @param interval seconds between key frames
     */
    void setKeyFrameInterval(int interval);

    /**
     * Starts encoding into the file and returns the surface to draw frames on.
     */
    Surface start(String outputPath, int rotation) throws IOException;

    /**
     * Ends the stream, writes what is left and closes the file; does nothing when not started.
     */
    void stop();
}
