/*
 * Loads karaoke lyrics into one HTML page, then polls the shared KaraokePlayer on a background
 * thread and rebuilds a highlighted HTML view as playback moves through the timed lines.
 * loadLyrics runs first. Its worker thread calls prepareLyrics, which reads either a transformed
 * local .abl copy or the remote lrc path, and parseLines fills lines and lyricsText. startSync
 * then walks lines in order and pushes Spanned views through the RenderCallback. stop sets a flag
 * that the sync loops check. If lines is still null, startSync sees zero lines and ends its first
 * pass after one poll.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.os.Environment;
import android.text.Html;
import android.text.Spanned;

import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.singrecord.util.LyricLine;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

public final class LyricsRenderer {

    /**
     * Holds the parsed lines whose start or end time is nonzero, in file order. startSync casts
     * each element back to LyricLine.
     */
    private Vector<Object> lines;
    /**
     * Concatenated text of the kept lines; prepareLyrics loads only while it is empty, so a second
     * loadLyrics call does not append the lines again.
     */
    private String lyricsText = "";
    private boolean stopped = false;
    private String currentHtml = "";
    private String displayHtml = "";
    /**
     * The text before highlightTag shows in this prefix's color, #ff0045. highlightTag closes that
     * font and opens #3e5157, so the text after it is shown dimmer.
     */
    private String prefixHtml = "<html><body BGCOLOR='#000000' TEXT='#3e5157'><p align=center><font color=#ff0045><b>";
    private String suffixHtml = "</b></p></font></body></html>";
    private String highlightTag = "</font><font  color=#3e5157>";
    private boolean running = false;
    private KaraokeInfo karaokeInfo;
    /**
     * Stays empty until the load thread has built it; getResultHtml returns it.
     */
    private String resultHtml = "";
    private RenderCallback callback;
    /**
     * Used as a URL whenever no local .abl copy exists for karaokeId.
     */
    private String filePath;

    private String karaokeId;

    /**
     * Captures the id and lrc path only; nothing is read until loadLyrics.
     */
    public LyricsRenderer(KaraokeInfo c) {
        karaokeInfo = c;
        karaokeId = c.getKaraokeId();
        filePath = c.getKaraokeFile().lrc;
    }

    // Cuts the text right after the sixth <!--JB--> marker, if there are that many.
    private static String trimJbMarkers(String text) {
        if (text.contains("<!--JB-->")) {
            boolean found = true;
            int last = 1;
            for (int idx = 1; idx <= 6; idx++) {
                // Each search starts just past the previous hit, so every pass finds the next
                // marker.
                int pos = text.indexOf("<!--JB-->", last + 1);
                if (pos == -1) {
                    found = false;
                    break;
                }
                last = pos;
            }
            if (found) {
                // Nine is the length of "<!--JB-->", so the cut keeps the whole sixth marker. For
                // example, a sixth marker at 110 gives substring(0, 119). With fewer than six
                // markers the text comes back unchanged.
                text = text.substring(0, last + 9);
            }
        }
        return text;
    }

    // Copies the .abl file to the temporary lrc file, XOR-ing the first 1024-byte block.
    private static void decryptToTempFile(String source) throws IOException {
        FileInputStream fis = new FileInputStream(source);
        FileOutputStream fos = new FileOutputStream(
                Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/rkmedia/rktmptempaudio.lrc");

        // Reads in 1024-byte chunks. Only the chunk from the first read is XOR-ed with 0xa8 before
        // writing, and each write copies just the n bytes read.
        byte[] buffer = new byte[1024];
        int n = 0;
        boolean first = true;
        while ((n = fis.read(buffer)) != -1) {
            if (first) {
                int i = 0;
                do {
                    if (i >= 1024) {
                        break;
                    }
                    buffer[i] = (byte) ((int) buffer[i] ^ 0xa8);
                    i = i + 1;
                } while (true);
            }
            first = false;
            fos.write(buffer, 0, n);
        }
        fos.flush();
        fos.close();
        fis.close();
    }

    /**
     * Prefers rkmedia/rktmp<id>.abl on external storage: it is rewritten to rktmptempaudio.lrc and
     * read as a local file. Otherwise filePath is fetched over the network.
     */
    private void prepareLyrics() {
        if (lyricsText.length() <= 0) {
            String ff = filePath;
            boolean encrypted = false;
            File kk = new File(
                    Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/rkmedia/rktmp" + karaokeId
                            + ".abl");
            if (kk.exists()) {
                try {
                    decryptToTempFile(Environment.getExternalStorageDirectory()
                            .getAbsolutePath()
                            + "/rkmedia/rktmp" + karaokeId + ".abl");
                    encrypted = true;
                } catch (IOException e) {

                    e.printStackTrace();

                    Crashlytics.logException(e);
                }
                ff = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/rkmedia/rktmptempaudio.lrc";
            }
            parseLines(ff, encrypted);
        }
    }

    /**
     * Everything runs on a new thread, so onLoaded arrives off the main thread and any view work
     * in it must be posted back by the caller.
     */
    public void loadLyrics(final float txtSize,
                           RenderCallback callback) {
        this.callback = callback;

        new Thread(new Runnable() {
            @Override
            public void run() {
                prepareLyrics();
                // Caps the page at six JB markers.
                String safeText = trimJbMarkers(lyricsText);

                // txtSize is concatenated as a float, so 4f becomes size='4.0'.
                resultHtml = "<html><body BGCOLOR='#000000' TEXT='#FFFFFF'><p align=center><font size='"
                        + txtSize + "'><b>";
                resultHtml += safeText + "</b></p></font></body></html>";
                callback.onLoaded();
            }
        }).start();
    }

    // Reads the lyrics from a local file when isLocalFile is set, otherwise from a URL.
    private void parseLines(String path, boolean isLocalFile) {
        // On any read failure, content stays "" and parsing still runs on that empty text.
        String content = "";
        if (isLocalFile) {
            try {
                FileInputStream fis = new FileInputStream(path);
                content = RedKaraokeWebService.readStream(fis);
            } catch (Exception e) {

                e.printStackTrace();

                Crashlytics.logException(e);
            }
        } else {
            URL url = null;
            try {
                url = new URL(path);
            } catch (IOException e) {

                e.printStackTrace();

                Crashlytics.logException(e);
            }
            URLConnection urlConn = null;
            if (url != null) {
                try {
                    urlConn = url.openConnection();
                } catch (IOException e) {

                    e.printStackTrace();

                    Crashlytics.logException(e);
                }
                if (urlConn != null) {
                    try {
                        content = RedKaraokeWebService.readStream(urlConn.getInputStream());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }
            }
        }
        lines = new Vector<>();
        String[] contentLines = content.split("\n");
        for (String curLin : contentLines) {
            // Each line receives the current lyricsText length, the offset where its own text will
            // begin, before that text is appended.
            LyricLine line = new LyricLine(curLin, lyricsText.length());
            // Lines with both times zero add neither text nor an entry.
            if (line.startTime != 0 || line.endTime != 0) {
                lyricsText += line.text;
                lines.add(line);
            }
        }
    }

    public void startSync() {
        // Clearing the flag lets a stopped renderer sync again.
        stopped = false;
        if (karaokeInfo != null) {
            try {
                new Thread(new Runnable() {
                    public void run() {
                        running = true;
                        int totalLines = 0;
                        if (lines != null) {
                            totalLines = lines.size();
                        }
                        int counter = 0;
                        boolean doneAll = false;
                        // Runs while playing, not stopped, and some lines have not yet started; it
                        // polls every 250 ms.
                        while (KaraokePlayer.getInstance().isPlaying() && !doneAll && !stopped) {
                            int position = (int) KaraokePlayer.getInstance().getPosition();

                            LyricLine last = null;
                            // Advances past every line whose startTime is at or before position.
                            // For start times 1000, 3000 and 5000 with position 3200, counter
                            // becomes 2 and last is the 3000 line.
                            while (counter < totalLines && !stopped) {
                                LyricLine curline = (LyricLine) lines.get(counter);
                                if (curline.startTime > position) {
                                    break;
                                }
                                last = curline;
                                counter += 1;
                            }
                            // If no new line started since the previous poll, last is null and the
                            // view is not refreshed.
                            if (last != null) {
                                // displayLength is where highlightTag is inserted, splitting the
                                // sung text from the rest.
                                int length = last.displayLength;
                                currentHtml = lyricsText.substring(0, length)
                                        + highlightTag + lyricsText.substring(length);
                                int jb = -1;
                                int attempts = 0;
                                // Step back over up to three <!--JB--> markers before the highlight
                                while (attempts < 3 && !stopped) {
                                    if (length <= 0) {
                                        attempts++;
                                    } else {
                                        String iv = currentHtml.substring(0, length);
                                        jb = iv.lastIndexOf("<!--JB-->");
                                        if (jb >= 0) {
                                            length = jb - 9;
                                            attempts++;
                                        } else {
                                            currentHtml = trimJbMarkers(currentHtml);
                                            displayHtml = prefixHtml + currentHtml + suffixHtml;
                                            callback.onUpdate(Html.fromHtml(displayHtml));
                                            break;
                                        }
                                    }
                                }
                                // jb is the result of the last marker lookup. When all three
                                // attempts found markers, the view is cut to start after the third
                                // marker back. For markers at 40, 80 and 120 before a split at
                                // 150, lengths go 111, 71, 31, jb ends at 40, and the text is kept
                                // from 49 on.
                                if (jb > 0 && jb < last.displayLength) {
                                    currentHtml = currentHtml.substring(jb + 9);
                                    // Caps the remaining view at six markers counted from its new
                                    // start.
                                    currentHtml = trimJbMarkers(currentHtml);
                                    displayHtml = prefixHtml + currentHtml + suffixHtml;
                                    callback.onUpdate(Html.fromHtml(displayHtml));
                                } else {
                                    currentHtml = trimJbMarkers(currentHtml);
                                    displayHtml = prefixHtml + currentHtml + suffixHtml;
                                    callback.onUpdate(Html.fromHtml(displayHtml));
                                }
                            }
                            try {
                                Thread.sleep(250);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                            }
                            // Once every line has started, the highlight loop ends.
                            if (counter >= totalLines) {
                                doneAll = true;
                            }
                        }
                        // Keeps the thread alive at 500 ms polls until playback ends or stop is
                        // called, and only then drops the callback.
                        while (KaraokePlayer.getInstance().isPlaying() && !stopped) {
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                            }
                        }
                        running = false;
                        callback = null;
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * onLoaded comes from the load thread after resultHtml is set. onUpdate comes from the sync
     * thread with each rebuilt view.
     */
    public interface RenderCallback {
        void onUpdate(Spanned result);

        void onLoaded();
    }

    public String getResultHtml() {
        return resultHtml;
    }

    /**
     * The sync loops notice the flag within one poll interval; the load thread is not affected.
     */
    public void stop() {
        stopped = true;
    }
}
