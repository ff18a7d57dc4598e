/*
 * Posted to the UI thread by SongInfoLoadTask when no network is available; it opens a dismissable
 * no-internet alert and keeps it in the filter's dialog field.
 */
package com.telmenia.redkaraoke.singrecord.player;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;

final class NoInternetAlertRunnable
  implements Runnable
{
  final SongInfoLoadTask parent;
  
  NoInternetAlertRunnable(SongInfoLoadTask parent)
  {
    this.parent = parent;
  }
  
  public final void run()
  {
    this.parent.playerFilter.dialog = RecordDialogs.showAlertOkDismissable(this.parent.playerFilter.activity, R.string.internetaccess, R.string.nointernet2);
  }
}
