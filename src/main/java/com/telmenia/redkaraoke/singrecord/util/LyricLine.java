/*
 * Parses one timed lyric line of the form start-end-text into millisecond start and end times,
 * display text and a display length. Both timestamps go through parseTimestamp, which reads
 * minutes, seconds and a fraction.
 */
package com.telmenia.redkaraoke.singrecord.util;

public final class LyricLine {
    public long startTime;
    public long endTime;
    public String text;
    public int	displayLength;

    public LyricLine(String l, int extra) {
        // If the line has no "-", every field keeps its default: times 0, text null, displayLength
        // 0.
        String[] splittimes = l.split("-");

        if (splittimes.length > 1) {
            String stime = splittimes[0];
            String etime = splittimes[1];

            text = "";

            // The pieces after the second are joined without the separator, so a hyphen inside the
            // lyric is dropped: "0:01-0:03-rock-n-roll" gives "rocknroll".
            for (int i = 2; i < splittimes.length; i++) {
                text += splittimes[i];
            }

            startTime = parseTimestamp(stime);
            endTime = parseTimestamp(etime);

            // A literal backslash-n in the source becomes the HTML break marker.
            text = text.replace("\\n", "<BR><!--JB-->");
            // The length is counted after that replacement, so each break adds the marker's
            // characters; the caller's extra is then added on top.
            displayLength = (text.length() + extra);
        }
    }

    /**
     * "1:02.5" gives 60000+2000+500 = 62500, since the part after the dot is a fraction of a
     * second, read to three digits; unparsable parts count as 0.
     */
    private static int parseTimestamp(String s) {
        int min = 0;
        int sec = 0;
        int msec = 0;

        String[] msplit = s.split("\\:");
        // If there is minutes
        if (msplit.length > 1) {

            try { min = Integer.parseInt(msplit[0]);
            } catch (Exception e) { }
            // If there is milliseconds
            String[] subsplit = msplit[1].split("\\.");
            if (subsplit.length > 1) {
                try {
                    sec = Integer.parseInt(subsplit[0]);
                    // Appending "00" and keeping three characters reads the fraction as
                    // milliseconds: "5" gives 500, "05" gives 50, and "1234" gives 123.
                    msec = Integer.parseInt((subsplit[1] + "00").substring(0, 3));
                } catch (Exception e) { }

            }
            else {
                try { msec = Integer.parseInt(msplit[1]);
                } catch (Exception e) { }
            }
        }
        else {
            // If there is seconds
            String[] psplit = s.split("\\.");
            if (psplit.length > 1) {
                try {
                    sec = Integer.parseInt(psplit[0]);
                    msec = Integer.parseInt((psplit[1] + "00").substring(0, 3));
                } catch (Exception e)  { }
            }
            else {
                try { msec = Integer.parseInt(s);
                } catch (Exception e) { }
            }
        }
        return (min*60*1000 + sec*1000 + msec);
    }
}
