/*
 * Worker-thread half of unfollowing a user. It calls removePerformer with the session and viewed
 * user ids and drops the username from AppConfig.favoriteIds without checking the call's result.
 * It then switches to the UI thread, where both follow buttons are rewired to follow again, the
 * follow guard is cleared and the loading dialog is dismissed.
 */
package com.telmenia.redkaraoke.singrecord.profile;

import android.view.View;

import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;
import java.util.List;

final class ProfileUnfollowTask implements Runnable {
    final ListProfileActivity activity;

    ProfileUnfollowTask(ListProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        new RedKaraokeWebService().removePerformer(UserSession.getInstance().getUserId(), activity.userId);

        // The loop walks a copy of favoriteIds and counts positions until it finds the username,
        // then passes that position to remove and stops, so at most one entry is removed. For [a,
        // b, c] and username b, position 1 is removed. Without a match nothing changes.
        List<String> list = new ArrayList<String>();
        list.addAll(AppConfig.favoriteIds);
        int i = 0;
        for (String aux : list) {
            if (aux.equals(activity.username)) {
                AppConfig.favoriteIds.remove(i);
                break;
            }
            i++;
        }

        activity.runOnUiThread(new Runnable() {
            public final void run() {
                // onCreate's touch listener would otherwise repeat the first action
                activity.followButton.setOnTouchListener(null);

                activity.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        ListProfileActivity.followUser(activity);
                    }
                });

                activity.followButtonTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        ListProfileActivity.followUser(activity);
                    }
                });

                // The guard is cleared only after the listeners are swapped, so a tap during the
                // request is ignored by unfollowUser's check.
                ListProfileActivity.resetFollowAction(activity);
                if(activity.loadingDialog != null){
                    activity.loadingDialog.dismissDialog();
                }
            }
        });
    }
}
