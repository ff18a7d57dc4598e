// Stand-in for the BASS native audio engine, which can't be had here. It decodes no audio: each channel keeps the
// format and length read from the file it opens (WAV header, or the MP4 movie header and mp4a entry), a position,
// attributes and effect parameters. A playing channel (and the sources of a playing mixer) advances with the clock;
// a decoding channel advances by the data pulled from it, which is silence.
package com.un4seen.bass;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BASS {
    public static final int BASS_POS_BYTE = 0;
    public static final int BASS_STREAM_DECODE = 0x200000;
    public static final int BASS_ACTIVE_STOPPED = 0, BASS_ACTIVE_PLAYING = 1, BASS_ACTIVE_PAUSED = 3;
    public static final int BASS_ATTRIB_VOL = 2;
    public static final int BASS_FX_DX8_CHORUS = 0, BASS_FX_DX8_DISTORTION = 2, BASS_FX_DX8_ECHO = 3,
            BASS_FX_DX8_FLANGER = 4, BASS_FX_DX8_PARAMEQ = 7, BASS_FX_DX8_REVERB = 8;
    static final int ERROR_FILEOPEN = 2, ERROR_HANDLE = 5, ERROR_POSITION = 7, ERROR_INIT = 8, ERROR_ALREADY = 14,
            ERROR_NOTAVAIL = 37, ERROR_DECODE = 38, ERROR_FILEFORM = 41, ERROR_ENDED = 45;

    public static class BASS_DX8_PARAMEQ { public float fCenter, fBandwidth, fGain; }
    public static class BASS_DX8_REVERB { public float fReverbMix; }
    public static class BASS_DX8_ECHO { public float fWetDryMix, fFeedback, fLeftDelay, fRightDelay; }
    public static class BASS_DX8_CHORUS { public float fWetDryMix, fDepth, fFeedback, fFrequency, fDelay; }
    public static class BASS_DX8_FLANGER { public float fWetDryMix, fDepth, fFeedback, fFrequency, fDelay; }
    public static class BASS_DX8_DISTORTION { public float fGain, fEdge, fPostEQCenterFrequency, fPostEQBandwidth, fPreLowpassCutoff; }

    static final class Chan {
        final int freq, chans;
        final long len; // bytes of 16-bit PCM; -1 for a mixer
        int flags;
        long pos, delay, clock, carry;
        boolean playing, paused;
        Chan mixer;
        final List<Chan> sources = new ArrayList<Chan>();
        final Map<Integer, Float> attributes = new HashMap<Integer, Float>();

        Chan(int freq, int chans, long len, int flags) {
            this.freq = freq;
            this.chans = chans;
            this.len = len;
            this.flags = flags;
        }

        long bytesPerSecond() {
            return (long) freq * chans * 2;
        }

        boolean decoding() {
            return (flags & BASS_STREAM_DECODE) != 0;
        }
    }

    private static final Map<Integer, Chan> channels = new HashMap<Integer, Chan>();
    private static final Map<Integer, Map<String, Object>> effects = new HashMap<Integer, Map<String, Object>>();
    private static int nextHandle = 1, error;
    private static boolean initialized;

    static synchronized int fail(int code) {
        error = code;
        return 0;
    }

    static synchronized Chan get(int handle) {
        Chan c = channels.get(handle);
        error = c == null ? ERROR_HANDLE : 0;
        if (c != null) sync(c.mixer != null ? c.mixer : c);
        return c;
    }

    static synchronized int add(Chan c) {
        if (!initialized) return fail(ERROR_INIT);
        channels.put(nextHandle, c);
        error = 0;
        return nextHandle++;
    }

    // Brings a playing channel (or mixer and its sources) up to the clock.
    private static void sync(Chan c) {
        if (!c.playing) return;
        long now = System.nanoTime();
        long bytes = (now - c.clock) * c.bytesPerSecond() / 1000000000L;
        bytes -= bytes % (c.chans * 2);
        if (bytes <= 0) return;
        c.clock += bytes * 1000000000L / c.bytesPerSecond();
        advance(c, bytes);
    }

    static void advance(Chan c, long bytes) {
        if (c.len >= 0) {
            c.pos = Math.min(c.len, c.pos + bytes);
            if (c.pos == c.len) c.playing = false;
            return;
        }
        c.pos += bytes;
        for (Chan s : c.sources) {
            long wait = Math.min(bytes, s.delay);
            s.delay -= wait;
            s.carry += (bytes - wait) / (c.chans * 2) * s.freq; // mixer frames in the source's rate
            long frames = s.carry / c.freq;
            s.carry -= frames * c.freq;
            advance(s, frames * s.chans * 2);
        }
    }

    /**
     * The device, rate and flags are ignored, so this never fails for lack of an output device;
     * the real BASS_Init opens the given device and fails when it can't.
     */
    public static synchronized boolean BASS_Init(int device, int freq, int flags) {
        if (initialized) return fail(ERROR_ALREADY) != 0;
        initialized = true;
        error = 0;
        return true;
    }

    /**
     * This always returns true, even when BASS_Init was not called; the real BASS_Free returns
     * false with BASS_ERROR_INIT in that case.
     */
    public static synchronized boolean BASS_Free() {
        channels.clear();
        effects.clear();
        initialized = false;
        return true;
    }

    /**
     * One error code is shared by all threads here, whereas BASS keeps the last error code for
     * each thread on its own.
     */
    public static synchronized int BASS_ErrorGetCode() {
        return error;
    }

    public static synchronized boolean BASS_Stop() {
        for (Chan c : channels.values()) {
            sync(c);
            c.playing = c.paused = false;
        }
        return true;
    }

    public static synchronized boolean BASS_Pause() {
        for (Chan c : channels.values()) {
            if (!c.playing) continue;
            sync(c);
            c.playing = false;
            c.paused = true;
        }
        return true;
    }

    /**
     * Offset and length are ignored and the whole file is read. Only WAV and MP4 headers are
     * parsed, and no audio is decoded. The real call opens the given part of the file, decodes it,
     * and also takes formats such as MP3 and OGG, which this stub rejects with the file-format
     * error.
     */
    public static synchronized int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        byte[] b;
        try {
            b = Files.readAllBytes(new File(file).toPath());
        } catch (IOException e) {
            return fail(ERROR_FILEOPEN);
        }
        if (b.length > 12 && text(b, 0).equals("RIFF") && text(b, 8).equals("WAVE")) {
            int chans = 0, rate = 0, bits = 16;
            for (int i = 12; i + 8 <= b.length; ) {
                long size = le(b, i + 4, 4);
                if (text(b, i).equals("fmt ")) {
                    chans = (int) le(b, i + 10, 2);
                    rate = (int) le(b, i + 12, 4);
                    bits = (int) le(b, i + 22, 2);
                } else if (text(b, i).equals("data") && chans > 0 && rate > 0 && bits >= 8) {
                    long data = b.length - i - 8;
                    if (size > 0 && size < data) data = size; // a header not yet patched holds 0
                    return add(new Chan(rate, chans, data / (bits / 8) / chans * chans * 2, flags));
                }
                i = (int) Math.min(b.length, i + 8 + size + (size & 1));
            }
        } else if (b.length > 8 && text(b, 4).equals("ftyp")) {
            int mvhd = find(b, "mvhd"), mp4a = find(b, "mp4a");
            if (mvhd > 0 && mp4a > 0 && mp4a + 30 <= b.length) {
                boolean v1 = b[mvhd + 4] == 1;
                long timescale = be(b, mvhd + (v1 ? 24 : 16), 4);
                long duration = be(b, mvhd + (v1 ? 28 : 20), v1 ? 8 : 4);
                int chans = (int) be(b, mp4a + 20, 2), rate = (int) be(b, mp4a + 28, 2);
                if (timescale > 0 && chans > 0 && rate > 0) return add(new Chan(rate, chans, duration * rate / timescale * chans * 2, flags));
            }
        }
        return fail(ERROR_FILEFORM);
    }

    private static String text(byte[] b, int at) {
        return new String(b, at, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private static int find(byte[] b, String type) {
        byte[] t = type.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        for (int i = 4; i + 4 <= b.length; i++) {
            if (b[i] == t[0] && b[i + 1] == t[1] && b[i + 2] == t[2] && b[i + 3] == t[3]) return i;
        }
        return -1;
    }

    private static long le(byte[] b, int at, int n) {
        long v = 0;
        for (int i = n - 1; i >= 0; i--) v = (v << 8) | (b[at + i] & 0xff);
        return v;
    }

    private static long be(byte[] b, int at, int n) {
        long v = 0;
        for (int i = 0; i < n; i++) v = (v << 8) | (b[at + i] & 0xff);
        return v;
    }

    public static synchronized boolean BASS_ChannelPlay(int handle, boolean restart) {
        Chan c = get(handle);
        if (c == null) return false;
        if (c.decoding()) return fail(ERROR_DECODE) != 0;
        if (restart && c.len >= 0) c.pos = 0;
        c.playing = true;
        c.paused = false;
        c.clock = System.nanoTime();
        return true;
    }

    public static synchronized boolean BASS_ChannelStop(int handle) {
        Chan c = get(handle);
        if (c == null) return false;
        c.playing = c.paused = false;
        return true;
    }

    public static synchronized int BASS_ChannelIsActive(int handle) {
        Chan c = get(handle);
        if (c == null) return BASS_ACTIVE_STOPPED;
        if (c.decoding()) return c.len < 0 || c.pos < c.len ? BASS_ACTIVE_PLAYING : BASS_ACTIVE_STOPPED;
        return c.playing ? BASS_ACTIVE_PLAYING : c.paused ? BASS_ACTIVE_PAUSED : BASS_ACTIVE_STOPPED;
    }

    public static synchronized long BASS_ChannelGetLength(int handle, int mode) {
        Chan c = get(handle);
        if (c == null) return -1;
        if (c.len < 0) return fail(ERROR_NOTAVAIL) - 1;
        return c.len;
    }

    public static synchronized long BASS_ChannelGetPosition(int handle, int mode) {
        Chan c = get(handle);
        return c == null ? -1 : c.pos;
    }

    public static synchronized boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        Chan c = get(handle);
        if (c == null) return false;
        if (pos < 0 || (c.len >= 0 && pos > c.len)) return fail(ERROR_POSITION) != 0;
        c.pos = pos;
        return true;
    }

    public static synchronized double BASS_ChannelBytes2Seconds(int handle, long pos) {
        Chan c = get(handle);
        return c == null ? -1 : pos / (double) c.bytesPerSecond();
    }

    public static synchronized long BASS_ChannelSeconds2Bytes(int handle, double seconds) {
        Chan c = get(handle);
        if (c == null) return -1;
        long bytes = (long) (seconds * c.bytesPerSecond());
        return bytes - bytes % (c.chans * 2);
    }

    public static synchronized boolean BASS_ChannelSetAttribute(int handle, int attribute, float value) {
        Chan c = get(handle);
        if (c == null) return false;
        c.attributes.put(attribute, value);
        return true;
    }

    /**
     * The buffer gets zeros, not decoded samples, and length is read as a plain byte count. The
     * real call also serves channels that are playing and reads BASS_DATA_* flags (FFT, float) in
     * length; this stub refuses playing channels and has no flags.
     */
    public static synchronized int BASS_ChannelGetData(int handle, ByteBuffer buffer, int length) {
        Chan c = get(handle);
        if (c == null) return -1;
        if (!c.decoding()) return fail(ERROR_NOTAVAIL) - 1;
        long n = c.len < 0 ? length : Math.min(length, c.len - c.pos);
        if (n <= 0) return fail(ERROR_ENDED) - 1;
        for (int i = 0; i < n; i++) buffer.put(i, (byte) 0);
        advance(c, n);
        return (int) n;
    }

    /**
     * Type and priority are ignored, and nothing is done to the sound: only an empty parameter
     * store is made under a new handle. The real call sets up the chosen effect on the channel.
     */
    public static synchronized int BASS_ChannelSetFX(int handle, int type, int priority) {
        if (get(handle) == null) return 0;
        effects.put(nextHandle, new HashMap<String, Object>());
        return nextHandle++;
    }

    /**
     * The channel handle is not checked here, so any stored effect handle is removed; the real
     * call removes an effect only from the channel it was set on.
     */
    public static synchronized boolean BASS_ChannelRemoveFX(int handle, int fx) {
        return effects.remove(fx) != null || fail(ERROR_HANDLE) != 0;
    }

    public static synchronized boolean BASS_FXSetParameters(int fx, Object params) {
        return copy(fx, params, true);
    }

    /**
     * Fields that were never stored stay as the caller left them. The real effect reports its
     * default parameters until they are set.
     */
    public static synchronized boolean BASS_FXGetParameters(int fx, Object params) {
        return copy(fx, params, false);
    }

    private static boolean copy(int fx, Object params, boolean store) {
        Map<String, Object> kept = effects.get(fx);
        if (kept == null) return fail(ERROR_HANDLE) != 0;
        try {
            for (Field f : params.getClass().getFields()) {
                if (store) kept.put(f.getName(), f.get(params));
                else if (kept.containsKey(f.getName())) f.set(params, kept.get(f.getName()));
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        error = 0;
        return true;
    }
}
