/*
 * Loads the song's karaoke info for a player, decides whether it plays from YouTube, loads lyrics,
 * downloads the duet track and then marks the player ready. UI work is posted through
 * runOnUiThread in this order: no-internet alert, control setup, duet video preparation,
 * record-button enabler. markReady runs even when the network check or the info load fails,
 * leaving songInfo as a fresh empty KaraokeInfo.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.os.Environment;

import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.singrecord.player.KaraokeInfo;
import com.telmenia.redkaraoke.singrecord.player.KaraokeInfoLoader;
import com.telmenia.redkaraoke.singrecord.util.AppSettings;
import com.telmenia.redkaraoke.singrecord.util.NetworkUtils;
import com.telmenia.redkaraoke.singrecord.util.AppLog;

import java.io.IOException;

final class SongInfoLoadTask
  implements Runnable
{
  final PlayerActivityFilter playerFilter;
  
  SongInfoLoadTask(PlayerActivityFilter filter)
  {
    this.playerFilter = filter;
  }
  
  public final void run()
  {
    if (this.playerFilter.songInfo != null) {
      this.playerFilter.songInfo = null;
    }
    // This empty instance is kept when there is no network or the load fails, so later steps see
    // empty info rather than the previous song's.
    this.playerFilter.songInfo = new KaraokeInfo();
    if (!NetworkUtils.isNetworkAvailable(this.playerFilter.activity))
    {
      this.playerFilter.activity.runOnUiThread(new NoInternetAlertRunnable(this));
    }
    else
    {
      KaraokeInfoLoader loader = new KaraokeInfoLoader();
      if (!loader.loadKaraokeInfo(this.playerFilter.karaokeId))
      {
        AppLog.logError("KaraokePlayer.getKaraokeInfo", "Error loading Karaoke Information");
      }
      else
      {
        this.playerFilter.songInfo = loader.karaokeInfo;
        AppSettings.currentKaraokeInfo = this.playerFilter.songInfo;
      }
    }
    try
    {
      // YouTube mode needs a sing-along request or youtubeFlag "1", and is never used for duet
      // uploads (types 2 and 3), which instead mark lyrics loaded so the lyrics download below is
      // skipped.
      if ((this.playerFilter.singAlong) || ((this.playerFilter.songInfo.youtubeFlag != null) && (this.playerFilter.songInfo.youtubeFlag.equals("1")))) {
        if ((this.playerFilter.uploadType != 2) && (this.playerFilter.uploadType != 3))
        {
          this.playerFilter.isYoutube = true;
          // Sing-along uses its own YouTube code and URL; otherwise the regular pair is taken.
          if (this.playerFilter.singAlong)
          {
            this.playerFilter.cachedLyrics = this.playerFilter.songInfo.singAlongYoutubeCode;
            this.playerFilter.pendingUrl = this.playerFilter.songInfo.singAlongUrl;
          }
          else
          {
            this.playerFilter.cachedLyrics = this.playerFilter.songInfo.youtubeCode;
            this.playerFilter.pendingUrl = this.playerFilter.songInfo.url;
          }
        }
        else
        {
          this.playerFilter.isYoutube = false;
          PlayerActivityFilter.markLyricsLoaded(this.playerFilter);
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Crashlytics.logException(e);
    }
    if ((!this.playerFilter.isYoutube) && (this.playerFilter.songInfo != null) && (this.playerFilter.songInfo.lyricsUrl != null) && (!this.playerFilter.lyricsLoaded)) {
      PlayerActivityFilter.loadLyricsIfNeeded(this.playerFilter);
    }
    this.playerFilter.activity.runOnUiThread(new PlayerControlsSetupRunnable(this));
    if ((this.playerFilter.uploadType == 2) || (this.playerFilter.uploadType == 3))
    {
      try
      {
        // duetFile is only switched to the local copy once the download returns without an
        // exception; on IOException it keeps the remote path.
        PlayerActivityFilter.downloadFile(this.playerFilter.duetFile, Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmp" + this.playerFilter.tempAudioFileName);
        this.playerFilter.duetFile = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmp" + this.playerFilter.tempAudioFileName);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        Crashlytics.logException(e);
      }
      // Posted after the download attempt, so DuetVideoPrepareRunnable sees the local path when
      // the download succeeded.
      this.playerFilter.activity.runOnUiThread(new DuetVideoPrepareRunnable(this));
    }
    if (this.playerFilter.loadingDialog != null) {
      this.playerFilter.loadingDialog.dismiss();
    }
    // Marked ready only after every step above, including the duet download; before this a record
    // tap closes the player.
    PlayerActivityFilter.markReady(this.playerFilter);
    this.playerFilter.activity.runOnUiThread(new RecordButtonEnabler(this));
  }
}
