/*
 * Loads the first page of a user's followers or followings off the UI thread and hands the result
 * to a FollowListCallback. The user id comes from the first execute argument. When the task runs
 * for HomeActivity, results go through ProfileCache, so a list is fetched only while its cache
 * entry is null. The follow runnables clear the followings entry to force a refetch.
 */
package com.telmenia.redkaraoke.singrecord.profile.followers;

import android.app.Activity;
import android.os.AsyncTask;

import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.profile.ProfileCache;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;
import java.util.List;

public final class FollowersLoadTask extends AsyncTask<String, Void, List<Follower>> {
   private final FollowListCallback callback;
   private Activity activity;
   // 0 loads the followers, 1 loads the followings
   private int listType;

   @Override
   protected final List<Follower> doInBackground(String... params) {
      // This stays null for any listType other than 0 or 1, and the callback then receives null.
      List followers = null;
      if(this.listType == 0) {
         if(this.activity instanceof HomeActivity) {
            // Only the first page is requested: 20 entries starting at offset "0". A cached list
            // is returned as is and is not refreshed.
            if(ProfileCache.getInstance().getFollowers() == null) {
               ProfileCache.getInstance().setFollowers((ArrayList)RedKaraokeWebService.getFans(params[0], 20, "0").getFollowers());
            }

            followers = ProfileCache.getInstance().getFollowers();
         } else {
            // Activities other than HomeActivity bypass the cache and fetch on every run.
            followers = RedKaraokeWebService.getFans(params[0], 20, "0").getFollowers();
         }
      } else if(this.listType == 1) {
         if(this.activity instanceof HomeActivity) {
            if(ProfileCache.getInstance().getFollowing() == null) {
               ProfileCache.getInstance().setFollowing((ArrayList)RedKaraokeWebService.getFavoritePerformers(params[0], 20, "0").getFollowers());
            }

            followers = ProfileCache.getInstance().getFollowing();
         } else {
            followers = RedKaraokeWebService.getFavoritePerformers(params[0], 20, "0").getFollowers();
         }
      }

      return followers;
   }

   @Override
   protected final void onPostExecute(List<Follower> followers) {
      super.onPostExecute(followers);
      // Runs on the UI thread, so the callback can update views directly. It may receive null.
      this.callback.onLoaded(followers);
   }

   public FollowersLoadTask(Activity activity, int type, FollowListCallback callback) {
      this.activity = activity;
      this.listType = type;
      this.callback = callback;
   }
}
