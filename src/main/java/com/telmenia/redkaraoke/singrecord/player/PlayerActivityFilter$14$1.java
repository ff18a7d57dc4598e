package com.telmenia.redkaraoke.singrecord.player;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;

/**
 * Shows the no-internet message dialog; meant to be posted to the UI thread.
 */
final class PlayerActivityFilter$14$1
  implements Runnable
{
  final PlayerActivityFilter$14 parent;
  
  PlayerActivityFilter$14$1(PlayerActivityFilter$14 parent)
  {
    this.parent = parent;
  }
  
  public final void run()
  {
    this.parent.playerFilter.dialog = RecordDialogs.showAlertOkDismissable(this.parent.playerFilter.activity, R.string.internetaccess, R.string.nointernet2);
  }
}
