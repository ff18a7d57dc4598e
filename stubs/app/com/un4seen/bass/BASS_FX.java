// Stand-in for the BASS_FX add-on of the BASS engine, which can't be had here: a tempo stream is its source
// channel under a new handle (tempo and pitch are kept as attributes; no audio is processed).
package com.un4seen.bass;

public class BASS_FX {
    public static final int BASS_ATTRIB_TEMPO_PITCH = 0x10001;
    public static final int BASS_FX_FREESOURCE = 0x10000;

    public static int BASS_FX_TempoCreate(int chan, int flags) {
        synchronized (BASS.class) {
            // A handle that isn't known gives 0 here with no error code set, and a channel that
            // isn't decoding is accepted. BASS_FX sets BASS_ERROR_HANDLE or BASS_ERROR_DECODE in
            // those cases.
            BASS.Chan c = BASS.get(chan);
            if (c == null) return 0;
            c.flags = flags;
            return BASS.add(c);
        }
    }
}
