/*
 * Cancels a reply box opened by ReplyClickListener: it clears the typed text, hides the box with
 * GONE, and dismisses the soft keyboard using the reply input's window token.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class HideResponseClickListener implements View.OnClickListener {
    final ReplyClickListener outer;

    HideResponseClickListener(ReplyClickListener slf) {
        this.outer = slf;
    }

    public final void onClick(View v) {
        this.outer.holder.responseInput.setText("");
        this.outer.holder.responseLayout.setVisibility(View.GONE);
        ((InputMethodManager) this.outer.outer.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.outer.holder.responseInput.getWindowToken(), 0);
    }
}
