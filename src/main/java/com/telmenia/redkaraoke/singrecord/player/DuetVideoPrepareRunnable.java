/*
 * Posted to the UI thread by SongInfoLoadTask after its duet download attempt. It binds the duet
 * VideoView into PlayerActivityFilter and then either loads duetFile into it or hides the duet
 * video area.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.telmenia.redkaraoke.R;

final class DuetVideoPrepareRunnable
  implements Runnable
{
  final SongInfoLoadTask parent;
  
  DuetVideoPrepareRunnable(SongInfoLoadTask parent)
  {
    this.parent = parent;
  }
  
  public final void run()
  {
    this.parent.playerFilter.videoView = ((VideoView)this.parent.playerFilter.findViewById(R.id.vCamDueto));
    FrameLayout duetLayout = (FrameLayout)this.parent.playerFilter.findViewById(R.id.vLayoutDueto);
    if (((this.parent.playerFilter.uploadType == 2) || (this.parent.playerFilter.uploadType == 3)) && (this.parent.playerFilter.isDuet))
    {
      this.parent.playerFilter.videoView.setVideoURI(Uri.parse(this.parent.playerFilter.duetFile));
      // Starting, then pausing and seeking to 0 loads the video and leaves it at its beginning
      // without letting it play on.
      this.parent.playerFilter.videoView.start();
      this.parent.playerFilter.videoView.pause();
      this.parent.playerFilter.videoView.seekTo(0);
      this.parent.playerFilter.webView.setVisibility(View.GONE);
      return;
    }
    this.parent.playerFilter.videoView.setVisibility(View.GONE);
    duetLayout.setVisibility(View.GONE);
  }
}
