/*
 * Runs a follow request in the background: it asks the web service to record the session user as
 * following the target user, then updates local follow state. The follow tap handlers start it on
 * a new thread after they have already switched the row's icon.
 */
package com.telmenia.redkaraoke.singrecord.profile.followers;

import com.telmenia.redkaraoke.singrecord.profile.ProfileCache;
import com.telmenia.redkaraoke.singrecord.profile.ProfileCounts;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;

final class FollowRunnable implements Runnable {
   private final FollowersAdapter adapter;
   private final String userId;
   private final String username;

   FollowRunnable(FollowersAdapter adapter, String userId, String username) {
      this.adapter = adapter;
      this.userId = userId;
      this.username = username;
   }

   public final void run() {
      RedKaraokeWebService service = new RedKaraokeWebService();
      String currentUserId = UserSession.getInstance().getUserId();
      service.addPerformer(currentUserId, this.userId);
      // onBindViewHolder checks this list by username, so the row shows as followed when it is
      // bound again.
      AppConfig.favoriteIds.add(this.username);
      this.adapter.activity.runOnUiThread(new Runnable() {
         public final void run() {
            ProfileCounts.getInstance().increment("Followings");
            // Clearing the cached followings list makes FollowersLoadTask fetch it again the next
            // time it runs from HomeActivity.
            ProfileCache.getInstance().setFollowing((ArrayList)null);
         }
      });
      // Dismisses whatever dialog the shared adapter field holds at this moment, which a later tap
      // may have replaced.
      if(this.adapter.loadingDialog != null) {
         this.adapter.loadingDialog.dismiss();
      }

   }
}
