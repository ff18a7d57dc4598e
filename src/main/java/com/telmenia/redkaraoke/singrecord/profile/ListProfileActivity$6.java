package com.telmenia.redkaraoke.singrecord.profile;

/**
 * Shows the loading dialog from uploadBackground's worker thread, unless the activity is
 * finishing.
 */
final class ListProfileActivity$6 implements Runnable {
    final ListProfileActivity activity;

    ListProfileActivity$6(ListProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (!activity.isFinishing() && activity.loadingDialog != null) {
            activity.loadingDialog.show();
        }
    }
}
