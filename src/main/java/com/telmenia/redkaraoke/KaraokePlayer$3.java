package com.telmenia.redkaraoke;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Toggles the toolbar and sizes the lyrics layout to match.
 */
final class KaraokePlayer$3
  implements View.OnClickListener
{
  final KaraokePlayer player;

  KaraokePlayer$3(KaraokePlayer player)
  {
    this.player = player;
  }

  @Override
  public final void onClick(View view)
  {
    View toolBar = this.player.findViewById(R.id.LinearLayoutToolBar);
    View lyricsLayout = this.player.findViewById(R.id.RelativeLyricsVideoLayout);
    if (toolBar.getVisibility() == 0)
    {
      // Toolbar hidden: the lyrics layout fills the parent.
      toolBar.setVisibility(4);
      RelativeLayout.LayoutParams fullParams = new RelativeLayout.LayoutParams(-1, -1);
      fullParams.addRule(8, 1);
      lyricsLayout.setLayoutParams(fullParams);
      return;
    }
    toolBar.setVisibility(0);
    // Showing the toolbar syncs its volume slider with the current music stream volume.
    this.player.lyricsVolumeSlider.setProgress(this.player.audioManager.getStreamVolume(3));
    RelativeLayout.LayoutParams aboveToolBarParams = new RelativeLayout.LayoutParams(-1, -1);
    // Lyrics layout sits above the toolbar, so the two never overlap.
    aboveToolBarParams.addRule(2, R.id.LinearLayoutToolBar);
    lyricsLayout.setLayoutParams(aboveToolBarParams);
  }
}
