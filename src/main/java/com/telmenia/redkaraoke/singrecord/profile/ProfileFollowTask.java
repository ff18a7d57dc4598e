/*
 * Worker-thread half of following a user. It calls addPerformer with the session and viewed user
 * ids, then adds the username to AppConfig.favoriteIds without checking the call's result. It then
 * moves to the UI thread to make both follow buttons unfollow, clear the follow guard and dismiss
 * the loading dialog.
 */
package com.telmenia.redkaraoke.singrecord.profile;

import android.view.View;

import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

final class ProfileFollowTask implements Runnable {
    final ListProfileActivity activity;

    ProfileFollowTask(ListProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // activity.userId is set by ProfileLoader, so this call needs the profile fetch to have
        // finished.
        new RedKaraokeWebService().addPerformer(UserSession.getInstance().getUserId(), activity.userId);
        AppConfig.favoriteIds.add(activity.username);
        activity.runOnUiThread(new Runnable() {
            public final void run() {
                // onCreate's touch listener would otherwise repeat the first action
                activity.followButton.setOnTouchListener(null);
                activity.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ListProfileActivity.unfollowUser(activity);
                    }
                });

                activity.followButtonTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        ListProfileActivity.unfollowUser(activity);
                    }
                });

                // The guard is cleared only after the listeners are swapped, so a tap during the
                // request is ignored by followUser's check.
                ListProfileActivity.resetFollowAction(activity);
                if(activity.loadingDialog != null){
                    activity.loadingDialog.dismissDialog();
                }
            }
        });
    }
}
