/*
 * Click handler for the not-logged-in overlay's dismiss button; it hides the activity's login
 * dialog instead of dismissing it.
 */
package com.telmenia.redkaraoke.singrecord.profile;

import android.view.View;

final class LoginDialogCancelListener implements View.OnClickListener {
    final ListProfileActivity activity;

    LoginDialogCancelListener(ListProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.loginDialog.hide();
    }
}
