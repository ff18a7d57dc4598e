/*
 * Posted by SongInfoLoadTask after the player is marked ready, restoring the record button to full
 * opacity.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.os.Build;
import android.widget.Button;

import com.telmenia.redkaraoke.R;

final class RecordButtonEnabler
  implements Runnable
{
  final SongInfoLoadTask parent;
  
  RecordButtonEnabler(SongInfoLoadTask parent)
  {
    this.parent = parent;
  }
  
  public final void run()
  {
    Button recordButton = (Button)this.parent.playerFilter.findViewById(R.id.buttonRecord);
    // Build.VERSION.SDK is a string, and View.setAlpha exists only from API 11.
    int sdkVersion = Integer.valueOf(Build.VERSION.SDK).intValue();
    if (sdkVersion > 10) {
      recordButton.setAlpha(1.0F);
    }
  }
}
