/*
 * Feeds PCM through MediaCodec's AAC encoder and writes each output frame to a file as a raw ADTS
 * stream. Call start first, then encode any number of times, then release. Once codec is null,
 * encode and release do nothing. samples counts the frames queued so far and stamps each input
 * buffer, while drain pulls output and puts a 7-byte header before every frame.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.RecorderHost;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC-LC encoder over MediaCodec: start() opens an ADTS file, encode() takes 16-bit stereo PCM and writes each encoded
 * frame behind its ADTS header, release() ends the stream and closes the file. The camera recorder keeps one as the
 * host its effects are loaded for.
 */
public final class AacEncoder implements RecorderHost {
    /**
     * ADTS sampling-frequency table in the standard index order; the header stores the position of
     * sampleRate here. For example, 48000 is index 3 and 44100 is index 4, which is also the
     * default used when the rate is missing from the table.
     */
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000,
            11025, 8000, 7350};
    private static final int CHANNELS = 2;

    private MediaCodec codec;
    private FileOutputStream output;
    private int sampleRate;
    /**
     * PCM frames queued so far, at 4 bytes per stereo frame; it drives the presentation times.
     */
    private long samples;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    public AacEncoder() {
    }

    /**
     * The camera recorder's form; the video pipeline records no audio, so the context is not needed.
     */
    public AacEncoder(Context context) {
    }

    public void start(int sampleRate, String path) {
        this.sampleRate = sampleRate;
        samples = 0;
        try {
            output = new FileOutputStream(path);
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, CHANNELS);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        } catch (IOException e) {
            Log.e("AacEncoder", "start failed", e);
        }
    }

    /**
     * Encodes the first length bytes of data; a length of 0 or less does nothing.
     */
    public void encode(byte[] data, int length) {
        int offset = 0;
        while (codec != null && offset < length) {
            // Waits up to 10 ms for a free input buffer. If none comes free, output is still
            // drained and the loop tries again.
            int index = codec.dequeueInputBuffer(10000);
            if (index >= 0) {
                ByteBuffer input = codec.getInputBuffer(index);
                input.clear();
                int size = Math.min(input.remaining(), length - offset);
                input.put(data, offset, size);
                // Timestamp in microseconds from the frames queued so far. After 44100 frames at
                // 44100 Hz, the next buffer is stamped 1000000, which is 1 s.
                codec.queueInputBuffer(index, 0, size, samples * 1000000L / sampleRate, 0);
                // Each 4 bytes make one stereo frame, so 4096 bytes add 1024 frames; a size that
                // is not a multiple of 4 drops the remainder from the count.
                samples += size / (2 * CHANNELS);
                offset += size;
            }
            // Draining after each input keeps the output buffers from filling up, which would stop
            // the codec from taking more input.
            drain(false);
        }
    }

    private void drain(boolean endOfStream) {
        while (true) {
            // Does not block during encode. At end of stream it waits 10 ms per try and keeps
            // looping on timeouts or format changes until the end-of-stream buffer arrives.
            int index = codec.dequeueOutputBuffer(info, endOfStream ? 10000 : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index >= 0) {
                // Empty buffers and codec-config data are not written; the ADTS header carries
                // that configuration instead.
                if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    ByteBuffer frame = codec.getOutputBuffer(index);
                    byte[] packet = new byte[info.size + 7];
                    writeAdtsHeader(packet);
                    frame.position(info.offset);
                    frame.get(packet, 7, info.size);
                    try {
                        output.write(packet);
                    } catch (IOException e) {
                        Log.e("AacEncoder", "write failed", e);
                    }
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private void writeAdtsHeader(byte[] packet) {
        int rateIndex = 4;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) {
                rateIndex = i;
            }
        }
        int length = packet.length;
        packet[0] = (byte) 0xFF;
        // Sync word 0xFFF, MPEG-4, layer 0 and protection absent, so there is no CRC and the
        // header is 7 bytes.
        packet[1] = (byte) 0xF1;
        // Profile field 1 means AAC LC, stored as the object type minus one. It is followed by the
        // 4-bit rate index and the top bit of the channel configuration.
        packet[2] = (byte) ((1 << 6) | (rateIndex << 2) | (CHANNELS >> 2));
        // The low two channel bits come first, then the 13-bit frame length spread over bytes 3 to
        // 5. The length includes the header, so a 300-byte frame gives 307.
        packet[3] = (byte) (((CHANNELS & 3) << 6) | (length >> 11));
        packet[4] = (byte) ((length & 0x7FF) >> 3);
        // The remaining bits are an all-ones buffer fullness of 0x7FF, meaning a variable bit
        // rate, and a zero that means one raw data block per frame.
        packet[5] = (byte) (((length & 7) << 5) | 0x1F);
        packet[6] = (byte) 0xFC;
    }

    /**
     * Called by the export when the PCM ends; the frames are already written.
     */
    public static void noOp() {
    }

    public void release() {
        if (codec == null) {
            return;
        }
        // An empty input buffer flagged end-of-stream makes the codec flush. If no buffer frees up
        // within 10 ms, no flush happens and the codec is stopped without draining what remains.
        int index = codec.dequeueInputBuffer(10000);
        if (index >= 0) {
            codec.queueInputBuffer(index, 0, 0, samples * 1000000L / sampleRate, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drain(true);
        }
        codec.stop();
        codec.release();
        // Clearing codec makes any later encode or release call do nothing.
        codec = null;
        try {
            output.close();
        } catch (IOException e) {
            Log.e("AacEncoder", "close failed", e);
        }
    }
}
