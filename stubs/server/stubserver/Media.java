/*
 * Placeholder media of the stand-in web service, made by code: tones as WAV bytes (backing tracks,
 * recordings, videos), plain solid images (PNG/JPEG) and lyrics files in the app's lyric format.
 */
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;

final class Media {

    /** 16-bit mono WAV, 8 kHz, a sine tone of the given pitch. */
    static byte[] tone(int hz, int seconds) {
        int n = 8000 * seconds;
        byte[] b = new byte[44 + 2 * n];
        String[] tags = {"RIFF", "WAVE", "fmt ", "data"};
        int[] at = {0, 8, 12, 36};
        for (int i = 0; i < 4; i++) System.arraycopy(tags[i].getBytes(StandardCharsets.US_ASCII), 0, b, at[i], 4);
        le(b, 4, 36 + 2 * n, 4);
        le(b, 16, 16, 4);
        le(b, 20, 1, 2);
        le(b, 22, 1, 2);
        le(b, 24, 8000, 4);
        le(b, 28, 16000, 4);
        le(b, 32, 2, 2);
        le(b, 34, 16, 2);
        le(b, 40, 2 * n, 4);
        for (int i = 0; i < n; i++) le(b, 44 + 2 * i, (int) (6000 * Math.sin(2 * Math.PI * hz * i / 8000.0)), 2);
        return b;
    }

    private static void le(byte[] b, int at, int v, int len) {
        for (int i = 0; i < len; i++) b[at + i] = (byte) (v >> (8 * i));
    }

    /** A solid square whose colour follows the name, as PNG or JPEG. */
    static byte[] image(String name, boolean png) {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[120 * 120];
        Arrays.fill(px, 0x404040 | (name.hashCode() & 0xBFBFBF));
        img.setRGB(0, 0, 120, 120, px, 0, 120);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, png ? "png" : "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * Lyrics file: lines "m:ss.mmm-m:ss.mmm-text", two seconds per line from second 1. The file format
     * XORs its first 1024 bytes with 0xA8 (the app undoes it for the copies it keeps as .abl); that block
     * holds only a padded title line, and the lyric lines follow it unencoded, so a direct read of the
     * file gives the same lines.
     */
    static byte[] lyrics(String title, String[] lines) {
        StringBuilder head = new StringBuilder("Karaoke placeholder lyrics: " + title.replaceAll("[^ -~]|-", " "));
        while (head.length() < 1023) head.append(' ');
        StringBuilder body = new StringBuilder(head.substring(0, 1023)).append("\n\n");
        for (int i = 0; i < lines.length; i++) {
            body.append(time(1000 + 2000 * i)).append('-').append(time(2900 + 2000 * i)).append('-').append(lines[i]).append('\n');
        }
        byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < 1024; i++) b[i] ^= (byte) 0xA8;
        return b;
    }

    private static String time(int ms) {
        return String.format("%d:%02d.%03d", ms / 60000, ms / 1000 % 60, ms % 1000);
    }
}
