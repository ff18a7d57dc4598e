/*
 * Robolectric tests check lyric loading and timing in LyricsRenderer and the LyricLine parser.
 * load passes a callback to loadLyrics and polls until onLoaded fires; updates arrive through
 * onUpdate as Spanned text. One test times the highlight against KaraokePlayer by running the main
 * looper forward and polling the latest update. Another writes an encoded ".abl" file named after
 * the song id into "rkmedia" and expects it to be used even though the song also has a served
 * lyric file. The parser test works out line times in milliseconds.
 */
package com.telmenia.redkaraoke.singrecord.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.util.LyricLine;
import com.telmenia.redkaraoke.singrecord.webservice.KaraokeFile;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Lyric files as LyricsRenderer reads them: served or cached (.abl, first 1024 bytes XOR-ed), then timed against the player. */
@RunWith(RobolectricTestRunner.class)
public class LyricsRendererTest {

    /**
     * Joined with no separator, these are the bold text expected in the loaded HTML, and the first
     * two set the highlight length.
     */
    private static final String[] LINES = {"Wake up to the morning light", "Sing it loud and sing it bright", "Every day a brand new song", "Come on now and sing along"};

    @Test
    public void servedLyricsLoadAndTheSungPartFollowsThePlayer() throws Exception {
        // getKaraoke fills ws.karaoke, which becomes the KaraokeInfo's lyric source.
        RedKaraokeWebService ws = new RedKaraokeWebService();
        assertTrue(ws.getKaraoke("1001"));
        KaraokeInfo info = new KaraokeInfo(new SongItem("1001", "Morning Light", "The Placeholders", 0, "", "", "", false, "", false, ""), 0);
        info.setKaraokeFile(ws.karaoke);
        LyricsRenderer renderer = new LyricsRenderer(info);
        AtomicReference<Spanned> shown = new AtomicReference<>();
        load(renderer, shown, 4f);
        // The size 4f appears as "4.0" in the font tag.
        assertTrue(renderer.getResultHtml().contains("<font size='4.0'><b>" + String.join("", LINES) + "</b>"));

        File track = File.createTempFile("hf6track", ".mp4");
        // ShadowMediaPlayer needs media info for the data source; this gives a 12000 ms track with
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), new ShadowMediaPlayer.MediaInfo(12000, 0));
        // create sets up the shared KaraokePlayer; the test later stops it through getInstance.
        KaraokePlayer.create().setSource(track.getPath());
        renderer.startSync();
        // Lines start at 1 s, 3 s, 5 s, 7 s: at 3.5 s the first two are sung.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // The poll runs up to 100 × 100 ms. An update counts when its first ForegroundColorSpan
        // ends at 28 + 31 = 59 characters, the length of the first two lines.
        Spanned sung = null;
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            Spanned s = shown.get();
            if (s != null && s.getSpanEnd(s.getSpans(0, s.length(), ForegroundColorSpan.class)[0]) == (LINES[0] + LINES[1]).length()) {
                sung = s;
                break;
            }
        }
        // Both renderer and player are stopped before the assertion, so no updates go on after a
        // failed check.
        renderer.stop();
        KaraokePlayer.getInstance().stop();
        assertNotNull("no update with the first two lines highlighted: " + shown.get(), sung);
    }

    @Test
    public void aCachedAblFileIsDecodedBeforeTheServedOne() throws Exception {
        // nanoTime makes the cache name "rktmp" + id + ".abl" new, so no file from an earlier run
        // can be read.
        String id = "hf6" + System.nanoTime();
        File dir = new File(Environment.getExternalStorageDirectory(), "rkmedia");
        dir.mkdirs();
        byte[] b = "0:01.000-0:02.000-Cached one\n0:02.000-0:03.000-Cached two\n".getBytes(StandardCharsets.UTF_8);
        // Every byte is XOR-ed with the same key. The text is far shorter than 1024 bytes, so all
        // of it lies inside the decoded range.
        for (int i = 0; i < b.length; i++) b[i] ^= (byte) 0xA8;
        try (FileOutputStream out = new FileOutputStream(new File(dir, "rktmp" + id + ".abl"))) {
            out.write(b);
        }
        KaraokeInfo info = new KaraokeInfo(new SongItem(id, "t", "a", 0, "", "", "", false, "", false, ""), 0);
        KaraokeFile file = new KaraokeFile();
        // A served lrc URL is set, yet the HTML must hold only the cached lines.
        file.lrc = "https://img.singalong.example/media/lyrics/1001.lrc";
        info.setKaraokeFile(file);
        LyricsRenderer renderer = new LyricsRenderer(info);
        load(renderer, new AtomicReference<>(), 1f);
        assertTrue(renderer.getResultHtml(), renderer.getResultHtml().contains("<b>Cached oneCached two</b>"));
    }

    @Test
    public void lyricLinesReadTimesAndBreaksAndSkipUntimedText() {
        // "1:02.500" is 62 s 500 ms, which gives 62500. The escaped "\n" becomes "<BR><!--JB-->",
        // and displayLength adds the text's length to the offset 7.
        LyricLine l = new LyricLine("1:02.500-1:04.000-Hello\\nworld", 7);
        assertEquals(62500, l.startTime);
        assertEquals(64000, l.endTime);
        assertEquals("Hello<BR><!--JB-->world", l.text);
        assertEquals(7 + l.text.length(), l.displayLength);
        // Fractions are read as parts of a second: ".5" gives 500 ms and ".25" gives 250. "2.5"
        // with no minutes gives 2500.
        LyricLine tenths = new LyricLine("1:02.5-1:04.25-Hello", 0);
        assertEquals(62500, tenths.startTime);
        assertEquals(64250, tenths.endTime);
        assertEquals(2500, new LyricLine("2.5-3-Hello", 0).startTime);
        // Text with no times gets start and end both zero, checked here through their sum.
        LyricLine untimed = new LyricLine("Karaoke placeholder lyrics", 0);
        assertEquals(0, untimed.startTime + untimed.endTime);
    }

    /**
     * The callbacks may come from another thread, so the values pass through AtomicReferences.
     */
    private static void load(LyricsRenderer renderer, AtomicReference<Spanned> shown, float size) throws Exception {
        AtomicReference<Boolean> loaded = new AtomicReference<>(false);
        renderer.loadLyrics(size, new LyricsRenderer.RenderCallback() {
            public void onUpdate(Spanned result) {
                shown.set(result);
            }

            public void onLoaded() {
                loaded.set(true);
            }
        });
        // The wait runs at most 200 × 100 ms, which is 20 s, before the assertion fails.
        for (int i = 0; i < 200 && !loaded.get(); i++) Thread.sleep(100);
        assertTrue(loaded.get());
    }
}
