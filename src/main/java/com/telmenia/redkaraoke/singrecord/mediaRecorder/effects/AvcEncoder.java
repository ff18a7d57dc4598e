/*
 * Encodes frames drawn on an input surface into the video track of an MP4 file. The setters only
 * fill in the MediaFormat, so they take effect only when called before start(), which configures
 * the codec from it. start() opens the muxer, starts the codec and launches a drain thread that
 * pulls the encoded output. stop() ends the input, waits briefly for that thread, and then
 * releases the codec and the muxer.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder.effects;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.VideoEncoder;

import java.io.IOException;

/**
 * Video encoder over MediaCodec with a surface input; a drain thread writes the encoded frames into an MP4 file with
 * MediaMuxer.
 */
public final class AvcEncoder implements VideoEncoder {
    private final MediaFormat format;
    private MediaCodec codec;
    private MediaMuxer muxer;
    private Thread drainThread;

    public AvcEncoder(String mimeType, int width, int height) {
        format = MediaFormat.createVideoFormat(mimeType, width, height);
        // The surface colour format lets the codec take its input from createInputSurface.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
    }

    @Override
    public void setBitRate(int bitRate) {
        // Converts kbit/s to bit/s; for example, 2000 becomes 2,000,000.
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate * 1000);
    }

    @Override
    public void setFrameRate(int frameRate) {
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
    }

    @Override
    public void setKeyFrameInterval(int interval) {
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, interval);
    }

    @Override
    public Surface start(String outputPath, int rotation) throws IOException {
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        muxer.setOrientationHint(rotation);
        codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface must be created after configure and before start.
        Surface surface = codec.createInputSurface();
        codec.start();
        drainThread = new Thread(new Runnable() {
            @Override
            public void run() {
                drain();
            }
        }, "AvcEncoder");
        drainThread.start();
        return surface;
    }

    /**
     * Moves encoded frames into the muxer until the end of the stream; the muxer starts with the codec's output format.
     */
    private void drain() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int track = -1;
        try {
            while (true) {
                // Waits up to 10 ms, because the timeout is in microseconds; other negative
                // results, such as no output yet, just loop again.
                int index = codec.dequeueOutputBuffer(info, 10000);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The muxer can add its track and start only once the codec reports its real
                    // output format; any output before that is released without being written.
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                } else if (index >= 0) {
                    // Codec config data is skipped because the format passed to addTrack already
                    // carries it.
                    if (track >= 0 && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        muxer.writeSampleData(track, codec.getOutputBuffer(index), info);
                    }
                    codec.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            // The muxer is stopped only if it was started.
            if (track >= 0) {
                muxer.stop();
            }
        } catch (RuntimeException e) {
            Log.e("AvcEncoder", "encoding failed", e);
        }
    }

    @Override
    public void stop() {
        // Calling stop() before start(), or calling it twice, does nothing.
        if (codec == null) {
            return;
        }
        try {
            codec.signalEndOfInputStream();
            // A codec that never reports the end of the stream is stopped after a second.
            drainThread.join(1000);
            codec.stop();
        } catch (Exception e) {
            Log.e("AvcEncoder", "stop failed", e);
        }
        // The codec and the muxer are released even when ending the stream failed.
        codec.release();
        codec = null;
        muxer.release();
    }
}
