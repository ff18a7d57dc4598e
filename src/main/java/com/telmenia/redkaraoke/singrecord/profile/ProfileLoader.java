package com.telmenia.redkaraoke.singrecord.profile;

import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

/**
 * Fetches another user's profile on a worker thread and sets userId and profileToken. It then
 * posts the UI binding and builds the tabs on this same thread.
 */
final class ProfileLoader implements Runnable {
    final ListProfileActivity activity;

    ProfileLoader(ListProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.profileData = RedKaraokeWebService.getUserByUsername(activity.username);

        // A null profile or user makes this throw. The app bar then stays hidden and the tabs are
        // never built, but the loading dialog is dismissed.
        try {
            activity.userId = activity.profileData.getUser().getUserId();
            activity.profileToken = activity.profileData.getUser().getSiteUrl();

            activity.activity.runOnUiThread(new ProfileHeaderBinder(this));

            ListProfileActivity.loadTabs(activity);
        } catch (Exception err) {
            activity.hideLoading();
        }
    }
}
