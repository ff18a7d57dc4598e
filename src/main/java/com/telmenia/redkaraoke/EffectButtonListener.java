/*
 * Handles one of the 16 voice-effect buttons of the review screen, picked by index. A tap on an
 * unselected button clears every choice through resetEffectButtons, marks this one and shows its
 * on picture, so at most one effect is on at a time. A tap on the selected button clears all
 * choices and leaves this one off. effectStates is what openEffectsStreams reads when it builds
 * the voice chain, so the pictures and the effect applied stay in step.
 */
package com.telmenia.redkaraoke;

import android.view.View;

final class EffectButtonListener
  implements View.OnClickListener
{
  final KaraokePlayer player;
  private final int index;

  EffectButtonListener(KaraokePlayer player, int index)
  {
    this.player = player;
    this.index = index;
  }

  @Override
  public final void onClick(View view)
  {
    // effectStates[index] holds this button's current choice; index runs from 0 to 15, as set by
    // the loop in KaraokePlayer.onCreate.
    if (!this.player.effectStates[this.index])
    {
      // Clearing everything first keeps a single effect on: choosing warm after rock turns rock
      // off and puts back its off picture.
      this.player.resetEffectButtons();
      this.player.effectStates[this.index] = true;
      // The cases follow the order of PRESETS and EFFECT_IMAGES, so case 1 shows perfect_on for
      // the preset in row 1.
      switch (this.index)
      {
      // Button 0 is the no-effect choice: its preset row adds nothing to the chain, and its
      // picture is transparent whether on or off.
      case 0:
        this.player.effectButtons[this.index].setImageResource(R.color.transparent);
        break;
      case 1:
        this.player.effectButtons[this.index].setImageResource(R.drawable.perfect_on);
        break;
      case 2:
        this.player.effectButtons[this.index].setImageResource(R.drawable.oldvinyl_on);
        break;
      case 3:
        this.player.effectButtons[this.index].setImageResource(R.drawable.warm_on);
        break;
      case 4:
        this.player.effectButtons[this.index].setImageResource(R.drawable.live_on);
        break;
      case 5:
        this.player.effectButtons[this.index].setImageResource(R.drawable.concerthall_on);
        break;
      case 6:
        this.player.effectButtons[this.index].setImageResource(R.drawable.studio_on);
        break;
      case 7:
        this.player.effectButtons[this.index].setImageResource(R.drawable.epicdiva_on);
        break;
      case 8:
        this.player.effectButtons[this.index].setImageResource(R.drawable.bright_on);
        break;
      case 9:
        this.player.effectButtons[this.index].setImageResource(R.drawable.rock_on);
        break;
      case 10:
        this.player.effectButtons[this.index].setImageResource(R.drawable.dance_on);
        break;
      case 11:
        this.player.effectButtons[this.index].setImageResource(R.drawable.robot_on);
        break;
      case 12:
        this.player.effectButtons[this.index].setImageResource(R.drawable.mousevoice_on);
        break;
      case 13:
        this.player.effectButtons[this.index].setImageResource(R.drawable.deepvoice_on);
        break;
      case 14:
        this.player.effectButtons[this.index].setImageResource(R.drawable.echo_on);
        break;
      case 15:
        this.player.effectButtons[this.index].setImageResource(R.drawable.reverb_on);
        break;
      default:
        break;
      }
    }
    else
    {
      // After this call every state is false and every button shows its off picture from
      // EFFECT_IMAGES; the switch below sets that picture again for this button.
      this.player.resetEffectButtons();
      this.player.effectStates[this.index] = false;
      switch (this.index)
      {
      case 0:
        this.player.effectButtons[this.index].setImageResource(R.color.transparent);
        break;
      case 1:
        this.player.effectButtons[this.index].setImageResource(R.drawable.perfect_off);
        break;
      case 2:
        this.player.effectButtons[this.index].setImageResource(R.drawable.oldvinyl_off);
        break;
      case 3:
        this.player.effectButtons[this.index].setImageResource(R.drawable.warm_off);
        break;
      case 4:
        this.player.effectButtons[this.index].setImageResource(R.drawable.live_off);
        break;
      case 5:
        this.player.effectButtons[this.index].setImageResource(R.drawable.concerthall_off);
        break;
      case 6:
        this.player.effectButtons[this.index].setImageResource(R.drawable.studio_off);
        break;
      case 7:
        this.player.effectButtons[this.index].setImageResource(R.drawable.epicdiva_off);
        break;
      case 8:
        this.player.effectButtons[this.index].setImageResource(R.drawable.bright_off);
        break;
      case 9:
        this.player.effectButtons[this.index].setImageResource(R.drawable.rock_off);
        break;
      case 10:
        this.player.effectButtons[this.index].setImageResource(R.drawable.dance_off);
        break;
      case 11:
        this.player.effectButtons[this.index].setImageResource(R.drawable.robot_off);
        break;
      case 12:
        this.player.effectButtons[this.index].setImageResource(R.drawable.mousevoice_off);
        break;
      case 13:
        this.player.effectButtons[this.index].setImageResource(R.drawable.deepvoice_off);
        break;
      case 14:
        this.player.effectButtons[this.index].setImageResource(R.drawable.echo_off);
        break;
      case 15:
        this.player.effectButtons[this.index].setImageResource(R.drawable.reverb_off);
        break;
      default:
        break;
      }
    }
  }
}
