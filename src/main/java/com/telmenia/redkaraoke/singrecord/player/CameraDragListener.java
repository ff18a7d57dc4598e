/*
 * Lets the user drag a view around its RelativeLayout by rewriting its right and top margins from
 * raw touch positions. The grab offset and the last touch sum are kept in the shared
 * PlayerActivityFilter fields.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

final class CameraDragListener
  implements View.OnTouchListener
{
  final PlayerActivityFilter playerFilter;
  
  CameraDragListener(PlayerActivityFilter filter)
  {
    this.playerFilter = filter;
  }
  
  public final boolean onTouch(View view, MotionEvent event)
  {
    // X is the view's width minus the raw screen X, so it grows leftward and pairs with
    // rightMargin rather than leftMargin.
    int x = view.getWidth() - (int)event.getRawX();
    int y = (int)event.getRawY();
    switch (event.getAction() & MotionEvent.ACTION_MASK)
    {
    case MotionEvent.ACTION_DOWN: 
    {
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
      // Stores where the finger sits relative to the margins, e.g. x 300 with rightMargin 100
      // stores 200, so a later move to x 250 gives rightMargin 50.
      this.playerFilter.dragOffsetX = (x - layoutParams.rightMargin);
      this.playerFilter.dragOffsetY = (y - layoutParams.topMargin);
      break;
    }
    case MotionEvent.ACTION_MOVE: 
    {
      // The layout is only changed when the target position is more than 20 pixels away from the
      // current one, which filters out jitter.
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
      int newRight = x - this.playerFilter.dragOffsetX;
      int newTop = y - this.playerFilter.dragOffsetY;
      if (Math.abs(layoutParams.rightMargin - newRight) + Math.abs(layoutParams.topMargin - newTop) > 20)
      {
        layoutParams.rightMargin = newRight;
        layoutParams.topMargin = newTop;
        layoutParams.leftMargin = 0;
        layoutParams.bottomMargin = 0;
        view.setLayoutParams(layoutParams);
      }
      this.playerFilter.lastTouchSum = (x + y);
      break;
    }
    default: 
      break;
    }
    return true;
  }
}
