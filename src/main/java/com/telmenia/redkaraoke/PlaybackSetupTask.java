/*
 * Prepares playback on a worker thread. It works out which music file to play and builds the
 * RecordingPlayer; then, unless back was pressed meanwhile, it posts the start of recording and
 * playback to the UI thread and starts position updates. Along the way it takes the initial music
 * volume from the stream volume and names the temporary audio file under /rkmedia/rktmp. Any
 * progress dialog is dismissed at the end.
 */
package com.telmenia.redkaraoke;

import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;

import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.AppLog;
import com.telmenia.helpers.RecordingPlayer;

import java.io.File;
import java.io.IOException;

final class PlaybackSetupTask
  implements Runnable
{
  final KaraokePlayer player;

  PlaybackSetupTask(KaraokePlayer player)
  {
    this.player = player;
  }

  @Override
  public final void run()
  {
    // Cleared first so that a back press during the slow setup below can be detected at the end.
    this.player.backPressed = false;
    // Mixed audio is used only for sing-along recordings; it makes the branches below play a
    // downloaded local copy.
    this.player.useMixedAudio = ((this.player.isSingAlong) && (this.player.isRecording));
    AppLog.logError("isHeadSetPlugin", String.valueOf(this.player.useMixedAudio));
    int maxVolume = this.player.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    int volume = this.player.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    // E.g. volume 9 of max 15 gives musicVolume 0.6.
    this.player.musicVolume = ((float) volume / maxVolume);
    this.player.musicSliderProgress = volume;
    // Every branch below shares this temp-file suffix, built from the YouTube video id and the
    // karaoke id.
    this.player.tempFileSuffix = ("tempaudio" + this.player.youTubeVideoId + this.player.karaokeInfo.id + ".mp4");
    // YouTube mode creates no RecordingPlayer here.
    if (!this.player.isYouTubeMode)
    {
      String path = this.player.karaokeInfo.filePath;
      // On SDK 8 or lower, when login is not required, a tone shift picks a separate file:
      // song.mp3 becomes song_up.mp3 or song_down.mp3. Newer SDKs pass toneShift to
      // RecordingPlayer instead.
      if ((!AppConfig.loginRequired) && (Integer.valueOf(Build.VERSION.SDK).intValue() <= 8))
      {
        if (this.player.toneShift == 1)
          path = path.replace(".mp", "_up.mp");
        else if (this.player.toneShift == -1)
          path = path.replace(".mp", "_down.mp");
      }
      // Re-recording plays regFilename; with mixed audio it is downloaded once to the temp file
      // and played from there.
      if (this.player.isReRecording)
      {
        path = this.player.regFilename;
        if (this.player.useMixedAudio)
        {
          try
          {
            if (!new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmp" + this.player.tempFileSuffix).exists())
              KaraokePlayer.downloadToFile(path, Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmp" + this.player.tempFileSuffix);
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmp" + this.player.tempFileSuffix;
          }
          catch (IOException e)
          {
            e.printStackTrace();
            // A failed download deletes the partial temp file so the next attempt fetches it
            // again, and path stays regFilename.
            new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmp" + this.player.tempFileSuffix).delete();
          }
        }
      }
      else if ((new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmp" + this.player.karaokeInfo.id + ".abm").exists())
          && ((this.player.toneShift == 0) || (AppConfig.loginRequired)))
      {
        // A saved offline copy (.abm) is used when there is no tone shift or login is required;
        // path switches to the temp file even if encryptAndCopyFile throws.
        try
        {
          this.player.encryptAndCopyFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmp" + this.player.karaokeInfo.id + ".abm");
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmp" + this.player.tempFileSuffix;
      }
      else if (this.player.useMixedAudio)
      {
        try
        {
          // For mixed audio without an offline copy, the karaoke file is downloaded to the temp
          // file unless it is already there; if that fails, path keeps the original file path.
          String sourcePath = this.player.karaokeInfo.filePath;
          if (!new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmp" + this.player.tempFileSuffix).exists())
            KaraokePlayer.downloadToFile(sourcePath, Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmp" + this.player.tempFileSuffix);
          path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmp" + this.player.tempFileSuffix;
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
      AppLog.debug("time1", String.valueOf(System.currentTimeMillis()));
      // Re-recording passes the surface holder, a tone shift on SDK levels above 8 passes
      // toneShift, and every other case uses the path alone.
      if (this.player.isReRecording)
        this.player.playbackController = new RecordingPlayer(path, this.player.surfaceHolder);
      else if ((Integer.valueOf(Build.VERSION.SDK).intValue() > 8) && (this.player.toneShift != 0))
        this.player.playbackController = new RecordingPlayer(path, this.player.toneShift);
      else
        this.player.playbackController = new RecordingPlayer(path);
      AppLog.debug("time2", String.valueOf(System.currentTimeMillis()));
    }
    // A back press during setup skips starting playback and position updates, even though the
    // player has already been created.
    if (!this.player.backPressed)
    {
      this.player.activity.runOnUiThread(new RecordingAndPlaybackStarter(this));
      this.player.startPositionUpdates();
    }
    if (this.player.progressDialog != null)
      this.player.progressDialog.dismiss();
  }
}
