// Stand-in for the native AAC encoder (JNI), which can't be had here: it does not encode, it writes the PCM it gets
// to the output file as it comes.
package com.todoroo.aacenc;

import java.io.FileOutputStream;
import java.io.IOException;

public class AACEncoder {
    private FileOutputStream out;

    public void init(int bitrate, int channels, int sampleRate, int bitsPerSample, String outputFile) throws IOException {
        out = new FileOutputStream(outputFile);
    }

    public void encode(byte[] pcm) throws IOException {
        out.write(pcm);
    }

    public void uninit() throws IOException {
        out.close();
    }
}
