/*
 * Tapping the lyrics area toggles the toolbar. Hiding it gives the lyrics/video layout the whole
 * parent; showing it first updates the volume slider from the current music-stream volume and
 * places the layout above the toolbar.
 */
package com.telmenia.redkaraoke;

import android.media.AudioManager;
import android.view.View;
import android.widget.RelativeLayout;

final class LyricsTapToolbarToggle
  implements View.OnClickListener
{
  final KaraokePlayer player;

  LyricsTapToolbarToggle(KaraokePlayer player)
  {
    this.player = player;
  }

  @Override
  public final void onClick(View view)
  {
    View toolBar = this.player.findViewById(R.id.LinearLayoutToolBar);
    View lyricsLayout = this.player.findViewById(R.id.RelativeLyricsVideoLayout);
    if (toolBar.getVisibility() == View.VISIBLE)
    {
      toolBar.setVisibility(View.INVISIBLE);
      // New fill-parent params drop the previous ABOVE rule, so the layout is no longer held above
      // the toolbar.
      RelativeLayout.LayoutParams fullParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      fullParams.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
      lyricsLayout.setLayoutParams(fullParams);
      return;
    }
    toolBar.setVisibility(View.VISIBLE);
    // Syncs the slider to the stream volume each time the toolbar reappears, so it shows any
    // change made while the toolbar was hidden.
    this.player.lyricsVolumeSlider.setProgress(this.player.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    RelativeLayout.LayoutParams aboveToolBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    aboveToolBarParams.addRule(RelativeLayout.ABOVE, R.id.LinearLayoutToolBar);
    lyricsLayout.setLayoutParams(aboveToolBarParams);
  }
}
