// Stand-in for the BASSmix add-on of the BASS engine, which can't be had here: a mixer is a channel with no
// length whose sources (decoding channels, each after its start delay) advance as the mixer plays or is read.
package com.un4seen.bass;

public class BASSmix {
    public static int BASS_Mixer_StreamCreate(int freq, int chans, int flags) {
        return BASS.add(new BASS.Chan(freq, chans, -1, flags));
    }

    public static boolean BASS_Mixer_StreamAddChannel(int handle, int channel, int flags) {
        return BASS_Mixer_StreamAddChannelEx(handle, channel, flags, 0, 0);
    }

    public static boolean BASS_Mixer_StreamAddChannelEx(int handle, int channel, int flags, long start, long length) {
        synchronized (BASS.class) {
            BASS.Chan mixer = BASS.get(handle), source = BASS.get(channel);
            if (mixer == null || source == null || mixer.len >= 0) return BASS.fail(BASS.ERROR_HANDLE) != 0;
            if (!source.decoding()) return BASS.fail(BASS.ERROR_DECODE) != 0;
            source.mixer = mixer;
            // The length argument is ignored here. BASSmix ends the source after that many bytes,
            // and only 0 means no limit.
            source.delay = start;
            mixer.sources.add(source);
            return true;
        }
    }

    public static boolean BASS_Mixer_ChannelSetPosition(int handle, long pos, int mode) {
        return BASS.BASS_ChannelSetPosition(handle, pos, mode);
    }
}
