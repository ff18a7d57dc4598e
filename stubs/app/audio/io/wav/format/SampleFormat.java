// Stand-in for the WAV writer library the code names (audio.io.wav), which can't be had here: the encoding and byte
// order of the samples handed to AudioFileWriter.
package audio.io.wav.format;

public class SampleFormat {
    public enum Encoding { PCM }

    public final Encoding encoding;
    public final boolean bigEndian;

    public SampleFormat(Encoding encoding, boolean bigEndian) {
        this.encoding = encoding;
        this.bigEndian = bigEndian;
    }
}
