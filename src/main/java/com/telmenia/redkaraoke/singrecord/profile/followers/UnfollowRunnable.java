/*
 * Runs an unfollow request in the background. It asks the web service to remove the target user
 * from the session user's followed performers, then drops the username from favoriteIds. On the UI
 * thread, it decrements the followings count and clears the cached followings list, then dismisses
 * the loading dialog.
 */
package com.telmenia.redkaraoke.singrecord.profile.followers;

import com.telmenia.redkaraoke.singrecord.profile.ProfileCache;
import com.telmenia.redkaraoke.singrecord.profile.ProfileCounts;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;
import java.util.Iterator;

final class UnfollowRunnable implements Runnable {
   private final FollowersAdapter adapter;
   private final String userId;
   private final String username;

   UnfollowRunnable(FollowersAdapter adapter, String userId, String username) {
      this.adapter = adapter;
      this.userId = userId;
      this.username = username;
   }

   public final void run() {
      RedKaraokeWebService service = new RedKaraokeWebService();
      String currentUserId = UserSession.getInstance().getUserId();
      service.removePerformer(currentUserId, this.userId);
      // The loop tracks the index of the first entry equal to the username. For example, in [a, b,
      // c], "b" is found at index 1 and that entry is removed.
      int index = 0;
      Iterator iterator = AppConfig.favoriteIds.iterator();

      while(iterator.hasNext()) {
         String favorite = (String)iterator.next();
         if(favorite.equals(this.username)) {
            // Breaking right after removal means the iterator is never advanced over the changed
            // list. Only the first match is removed, and a missing username leaves the list as it
            // is.
            AppConfig.favoriteIds.remove(index);
            break;
         }

         ++index;
      }

      this.adapter.activity.runOnUiThread(new Runnable() {
         public final void run() {
            ProfileCounts.getInstance().decrement("Followings");
            // Setting this to null forces FollowersLoadTask to refetch followings for
            // HomeActivity.
            ProfileCache.getInstance().setFollowing((ArrayList)null);
         }
      });
      if(this.adapter.loadingDialog != null) {
         this.adapter.loadingDialog.dismiss();
      }

   }
}
