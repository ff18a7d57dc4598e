// Stand-in for the WAV writer library the code names (audio.io.wav), which can't be had here: a real WAV writer over a
// RandomAccessFile. open() writes the header for the capture's rate, channels and sample size; write() appends PCM
// (turned little-endian when the format says big-endian); close() patches the RIFF and data sizes and closes the file.
package audio.io.wav.writer;

import audio.io.wav.format.SampleFormat;

import java.io.IOException;
import java.io.RandomAccessFile;

public class AudioFileWriter {
    private final SampleFormat format;
    private final RandomAccessFile file;
    private int bytesPerSample;
    private long dataSize;

    public AudioFileWriter(SampleFormat format, RandomAccessFile file) {
        this.format = format;
        this.file = file;
    }

    public synchronized void open(int sampleRate, int channels, int bitsPerSample) throws IOException {
        bytesPerSample = bitsPerSample / 8;
        file.setLength(0);
        file.writeBytes("RIFF");
        writeInt(36);
        file.writeBytes("WAVEfmt ");
        writeInt(16);
        writeShort(1);
        writeShort(channels);
        writeInt(sampleRate);
        writeInt(sampleRate * channels * bytesPerSample);
        writeShort(channels * bytesPerSample);
        writeShort(bitsPerSample);
        file.writeBytes("data");
        writeInt(0);
        dataSize = 0;
    }

    public synchronized void write(byte[] data, int offset, int length) throws IOException {
        byte[] pcm = new byte[length];
        System.arraycopy(data, offset, pcm, 0, length);
        if (format.bigEndian && bytesPerSample > 1) {
            for (int i = 0; i + bytesPerSample <= length; i += bytesPerSample) {
                for (int j = 0; j < bytesPerSample / 2; j++) {
                    byte t = pcm[i + j];
                    pcm[i + j] = pcm[i + bytesPerSample - 1 - j];
                    pcm[i + bytesPerSample - 1 - j] = t;
                }
            }
        }
        file.write(pcm);
        dataSize += length;
    }

    public synchronized void close() throws IOException {
        file.seek(4);
        writeInt((int) (36 + dataSize));
        file.seek(40);
        writeInt((int) dataSize);
        file.close();
    }

    private void writeInt(int v) throws IOException {
        file.write(new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)});
    }

    private void writeShort(int v) throws IOException {
        file.write(new byte[] {(byte) v, (byte) (v >> 8)});
    }
}
