/*
 * Keeps the highlighted lyric in step with audio playback for one take and then handles the end of
 * the take. It sleeps in loops and posts view changes through runOnUiThread, so it is meant to run
 * off the UI thread. YouTube takes skip the polling and go straight to the end steps.
 * RecordClickListener sets songEnded to stop every loop early.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.singrecord.player.KaraokeInfoLoader;
import com.telmenia.redkaraoke.singrecord.util.LyricLine;

final class LyricsSyncTask
  implements Runnable
{
  final PlayerActivityFilter playerFilter;
  
  LyricsSyncTask(PlayerActivityFilter filter)
  {
    this.playerFilter = filter;
  }
  
  public final void run()
  {
    // A null lyricLines counts as empty, so no line is scanned and the sync loop ends after one
    // pass.
    int size;
    if (this.playerFilter.lyricLines != null) {
      size = this.playerFilter.lyricLines.size();
    } else {
      size = 0;
    }
    PlayerActivityFilter.markVideoReady(this.playerFilter);
    Log.e("time5", String.valueOf(System.currentTimeMillis()));
    if (!this.playerFilter.isYoutube) {
      // Polls every 100 ms until audio plays or songEnded is set.
      while ((!this.playerFilter.audioPlayer.isPlaying()) && (!this.playerFilter.songEnded)) {
        try
        {
          Thread.sleep(100L);
        }
        catch (Exception e)
        {
          e.printStackTrace();
          Crashlytics.logException(e);
        }
      }
    }
    Log.e("time6", String.valueOf(System.currentTimeMillis()));
    if (this.playerFilter.playStartTime == 0L) {
      this.playerFilter.playStartTime = System.currentTimeMillis();
    }
    if (!this.playerFilter.isYoutube)
    {
      int lineIndex = 0;
      int finished = 0;
      // Each 250 ms pass reads the position and sets currentLine to the last line whose startTime
      // is at or before it.
      while ((this.playerFilter.audioPlayer.isPlaying()) && (finished == 0) && (!this.playerFilter.songEnded))
      {
        int position = this.playerFilter.audioPlayer.getCurrentPosition();
        // Set once playback passes 30000 ms; the end step registers the play only if it is set.
        if ((!this.playerFilter.reachedThirtySeconds) && (position >= 30000)) {
          this.playerFilter.reachedThirtySeconds = true;
        }
        LyricLine currentLine = null;
        int nextIndex = lineIndex;
        // The scan stops at the first line starting after position, so lineIndex only moves
        // forward, resuming where the last pass ended.
        while ((lineIndex < size) && (!this.playerFilter.songEnded))
        {
          LyricLine line = (LyricLine)this.playerFilter.lyricLines.get(lineIndex);
          if (line.startTime > position) {
            break;
          }
          nextIndex = lineIndex + 1;
          lineIndex++;
          currentLine = line;
        }
        if (currentLine != null)
        {
          int offset = currentLine.displayLength;
          // Puts the separator at the line's displayLength, so text before it and text after it can
          // be styled differently.
          this.playerFilter.subtitle = (this.playerFilter.lyricsText.substring(0, offset) + this.playerFilter.htmlSeparator + this.playerFilter.lyricsText.substring(offset));
          int markerIndex = -1;
          int attempt = 0;
          // Look back over up to three line markers before the highlight position
          for (;;)
          {
            // Each step searches the text before offset for the previous marker and moves offset
            // to 9 characters before it; with markers at 10, 40 and 70 and offset 100, it finds
            // 70, 40, then 10 and stops after the third attempt.
            if ((attempt < 3) && (!this.playerFilter.songEnded))
            {
              // Nothing is left to search, so the step only uses up an attempt.
              if (offset <= 0)
              {
                attempt++;
                continue;
              }
              markerIndex = this.playerFilter.subtitle.substring(0, offset).lastIndexOf("<!--JB-->");
              if (markerIndex >= 0)
              {
                offset = markerIndex - 9;
                attempt++;
                continue;
              }
              // With no earlier marker the whole subtitle is shown, then the fallback below runs
              // too since markerIndex is -1.
              this.playerFilter.subtitle = PlayerActivityFilter.trimJbMarkers(this.playerFilter.subtitle);
              this.playerFilter.cachedText = (this.playerFilter.htmlHeader + this.playerFilter.subtitle + this.playerFilter.htmlFooter);
              this.playerFilter.activity.runOnUiThread(new Runnable()
              {
                public final void run()
                {
                  LyricsSyncTask.this.playerFilter.lyricsView.setText(Html.fromHtml(LyricsSyncTask.this.playerFilter.cachedText), TextView.BufferType.SPANNABLE);
                }
              });
            }
            // When the last marker found lies before the line's displayLength, the text is cut
            // just past it, skipping its nine characters, so in the example display starts at
            // position 19, three markers back.
            if ((markerIndex > 0) && (markerIndex < currentLine.displayLength))
            {
              this.playerFilter.subtitle = PlayerActivityFilter.trimJbMarkers(this.playerFilter.subtitle.substring(markerIndex + 9));
              this.playerFilter.cachedText = (this.playerFilter.htmlHeader + this.playerFilter.subtitle + this.playerFilter.htmlFooter);
              this.playerFilter.activity.runOnUiThread(new Runnable()
              {
                public final void run()
                {
                  LyricsSyncTask.this.playerFilter.lyricsView.setText(Html.fromHtml(LyricsSyncTask.this.playerFilter.cachedText), TextView.BufferType.SPANNABLE);
                }
              });
              break;
            }
            this.playerFilter.subtitle = PlayerActivityFilter.trimJbMarkers(this.playerFilter.subtitle);
            this.playerFilter.cachedText = (this.playerFilter.htmlHeader + this.playerFilter.subtitle + this.playerFilter.htmlFooter);
            this.playerFilter.activity.runOnUiThread(new Runnable()
            {
              public final void run()
              {
                LyricsSyncTask.this.playerFilter.lyricsView.setText(Html.fromHtml(LyricsSyncTask.this.playerFilter.cachedText), TextView.BufferType.SPANNABLE);
              }
            });
            break;
          }
        }
        try
        {
          Thread.sleep(250L);
        }
        catch (Exception e)
        {
          e.printStackTrace();
          Crashlytics.logException(e);
        }
        // Stops once the scan has passed the last line; the 500 ms loop below then waits for
        // playback to finish.
        finished = nextIndex >= size ? 1 : finished;
        lineIndex = nextIndex;
      }
      while ((this.playerFilter.audioPlayer.isPlaying()) && (!this.playerFilter.songEnded)) {
        try
        {
          Thread.sleep(500L);
        }
        catch (Exception e)
        {
          e.printStackTrace();
          Crashlytics.logException(e);
        }
      }
    }
    PlayerActivityFilter.markNotPlaying(this.playerFilter);
    this.playerFilter.activity.runOnUiThread(new Runnable()
    {
      public final void run()
      {
        // While recording, a play past 30 seconds is registered on its own thread, as a duet play
        // for duet uploads or when lyricsLoaded is set, and then the flag is cleared.
        if (LyricsSyncTask.this.playerFilter.isRecording)
        {
          if (LyricsSyncTask.this.playerFilter.reachedThirtySeconds) {
            try
            {
              new Thread(new Runnable()
              {
                public final void run()
                {
                  if ((LyricsSyncTask.this.playerFilter.uploadType != 2) && (LyricsSyncTask.this.playerFilter.uploadType != 3) && (!LyricsSyncTask.this.playerFilter.lyricsLoaded)) {
                    KaraokeInfoLoader.registerPlay(LyricsSyncTask.this.playerFilter.songInfo.id);
                  } else {
                    KaraokeInfoLoader.registerDuetPlay(LyricsSyncTask.this.playerFilter.songInfo.id);
                  }
                  LyricsSyncTask.this.playerFilter.reachedThirtySeconds = false;
                }
              }).start();
            }
            catch (Exception e)
            {
              e.printStackTrace();
              Crashlytics.logException(e);
            }
          }
          // Both branches call endTake; a take that never became ready also stops the audio
          // player.
          if (LyricsSyncTask.this.playerFilter.ready)
          {
            PlayerActivityFilter.endTake(LyricsSyncTask.this.playerFilter);
          }
          else
          {
            PlayerActivityFilter.endTake(LyricsSyncTask.this.playerFilter);
            if (LyricsSyncTask.this.playerFilter.audioPlayer != null) {
              LyricsSyncTask.this.playerFilter.audioPlayer.stop();
            }
          }
        }
        else
        {
          // Without recording the audio player is stopped, and endTake runs only if the player had
          // become ready.
          if (LyricsSyncTask.this.playerFilter.audioPlayer != null) {
            LyricsSyncTask.this.playerFilter.audioPlayer.stop();
          }
          if (LyricsSyncTask.this.playerFilter.ready) {
            PlayerActivityFilter.endTake(LyricsSyncTask.this.playerFilter);
          }
        }
        PlayerActivityFilter.markVideoReady(LyricsSyncTask.this.playerFilter);
      }
    });
  }
}
