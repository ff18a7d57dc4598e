/*
 * Recolours the solo and open-duet labels whenever the switch it listens to changes, so the
 * highlighted label shows which mode is selected.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;

final class DuetModeSwitchListener
  implements CompoundButton.OnCheckedChangeListener
{
  final PlayerActivityFilter playerFilter;
  
  DuetModeSwitchListener(PlayerActivityFilter filter)
  {
    this.playerFilter = filter;
  }
  
  public final void onCheckedChanged(CompoundButton button, boolean isChecked)
  {
    TextView soloView = (TextView)this.playerFilter.findViewById(R.id.icSolo);
    TextView openDuetView = (TextView)this.playerFilter.findViewById(R.id.icOpenDuet);
    // Unchecked highlights the solo label and greys open duet; checked swaps the same two colours.
    if (!isChecked)
    {
      openDuetView.setTextColor(this.playerFilter.getResources().getColor(R.color.darkgrey));
      soloView.setTextColor(this.playerFilter.getResources().getColor(R.color.redkar));
      return;
    }
    openDuetView.setTextColor(this.playerFilter.getResources().getColor(R.color.redkar));
    soloView.setTextColor(this.playerFilter.getResources().getColor(R.color.darkgrey));
  }
}
