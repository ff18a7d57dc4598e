/*
 * Shows the activity's loading dialog when run on the UI thread, unless the activity is finishing
 * or holds no dialog.
 */
package com.telmenia.redkaraoke.singrecord.profile;

final class LoadingDialogShower implements Runnable {
    final ListProfileActivity activity;

    LoadingDialogShower(ListProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (!activity.isFinishing() && activity.loadingDialog != null) {
            activity.loadingDialog.show();
        }
    }
}
