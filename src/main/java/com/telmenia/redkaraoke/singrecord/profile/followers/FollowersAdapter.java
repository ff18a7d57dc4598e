/*
 * Binds a list of users, plus an optional leading advert row, to a RecyclerView, and lets each
 * user row be followed or unfollowed in place. The constructor may insert the advert row.
 * getItemViewType and onCreateViewHolder then choose the user layout (type 0) or the advert layout
 * (type 1), and onBindViewHolder fills the matching views. Follow state is read from
 * AppConfig.favoriteIds by username. Taps swap the row's touch listener between follow and
 * unfollow handlers, which run FollowRunnable or UnfollowRunnable on new threads. Those handlers
 * and runnables share the adapter's activity and loadingDialog fields.
 */
package com.telmenia.redkaraoke.singrecord.profile.followers;

import android.view.Window;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.networks.SocialNetworkActivity;
import com.telmenia.redkaraoke.singrecord.profile.ListProfileActivity;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.UserSession;

import java.util.ArrayList;
import java.util.List;

public final class FollowersAdapter extends RecyclerView.Adapter {
   /**
    * This field is package-visible so the listeners and runnables in this package can start
    * activities, build dialogs and post to the UI thread.
    */
   Activity activity;
   /**
    * All rows share this single field: each follow or unfollow tap replaces it, and the runnable
    * started by that tap dismisses whatever it holds when it finishes.
    */
   LoadingDialog loadingDialog;
   /**
    * The constructor replaces this with the caller's list, and later changes (advert insertion,
    * addItems) are made to that same list.
    */
   private List<Follower> items = new ArrayList();

   /**
    * User rows get their name, summary, counts, photo, a click that opens the profile, and a
    * follow button whose initial state and handler depend on favoriteIds. Advert rows, and null
    * entries, only get the social-network button.
    */
   public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      final FollowersAdapter.FollowerViewHolder hold = (FollowersAdapter.FollowerViewHolder)holder;
      final Follower follower = (Follower)this.items.get(position);
      if(follower != null && !follower.isAdvert()) {
         final String username = follower.getUsername();
         final String userId = follower.getUserId();
         hold.nameView.setText(username);
         // The gender's text is compared with fixed values. For example, "Mujer" with city Madrid
         // and country Spain gives the female label followed by ", Madrid, Spain". Any other value
         // shows only "Madrid, Spain".
         if(follower.getGender().toString().equals("Hombre")) {
            hold.summaryView.setText(this.activity.getString(R.string.male) + ", " + follower.getCity() + ", " + follower.getCountry());
         } else if(follower.getGender().toString().equals("Mujer")) {
            hold.summaryView.setText(this.activity.getString(R.string.female) + ", " + follower.getCity() + ", " + follower.getCountry());
         } else {
            hold.summaryView.setText(follower.getCity() + ", " + follower.getCountry());
         }

         hold.fansView.setText(follower.getFansCount());
         hold.recsView.setText(follower.getRecordingsCount());
         Uri uri = Uri.parse(follower.getPhotoUrl());
         hold.photoView.setImageURI(uri);
         // Two icon typefaces are used: the fans glyph uses IconFontLoader's typeface, and the
         // recordings and follow glyphs use FontManager typeface 0.
         Typeface fontTypeface = FontManager.getInstance().getTypeface(this.activity, 0);
         hold.fansIconView.setTypeface(IconFontLoader.loadIconTypeface(this.activity.getAssets()));
         hold.fansIconView.setText("\uf00f");
         hold.recsIconView.setTypeface(fontTypeface);
         hold.recsIconView.setText("\uf331");
         // This opens ListProfileActivity for the tapped user, passing the username as the
         // "username" extra.
         hold.profileItemLayout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
               Intent intent = new Intent(activity, ListProfileActivity.class);
               intent.putExtra("username", username);
               activity.startActivity(intent);
            }
         });
         hold.followIcon.setTypeface(fontTypeface);
         // The initial button state comes from whether the username is in favoriteIds. Each branch
         // installs the opposite handler after a tap, so the button keeps toggling without
         // rebinding.
         if(AppConfig.favoriteIds.contains(username)) {
            hold.followIcon.setText("\uf109");
            hold.followIcon.setTextColor(this.activity.getResources().getColor(R.color.buttonOn));
            // These are the same steps as UnfollowTouchListener: show loading, switch to the
            // not-followed look, run UnfollowRunnable, and swap in FollowTouchListener.
            hold.followLayout.setOnTouchListener(new TouchClickListener() {
               public final void onTouchClick(View v) {
                  loadingDialog = new LoadingDialog(activity, R.string.loading);
                  if(!activity.isFinishing()) {
                     loadingDialog.show();
                  }

                  hold.followIcon.setText("\uf10f");
                  Thread thread = new Thread(new UnfollowRunnable(FollowersAdapter.this, userId, username));
                  thread.start();
                  hold.followIcon.setTextColor(activity.getResources().getColor(R.color.buttonOff));
                  hold.followLayout.setOnTouchListener(new FollowTouchListener(FollowersAdapter.this, username, userId, hold));
               }
            });
         } else {
            hold.followIcon.setText("\uf10f");
            hold.followIcon.setTextColor(this.activity.getResources().getColor(R.color.buttonOff));
            // These are the same steps as FollowTouchListener, including the not-logged-in dialog
            // when there is no user profile.
            hold.followLayout.setOnTouchListener(new TouchClickListener() {
               public final void onTouchClick(View v) {
                  if(UserSession.getInstance().getUserProfile() != null) {
                     loadingDialog = new LoadingDialog(activity, R.string.loading);
                     if(!activity.isFinishing()) {
                        loadingDialog.show();
                     }

                     hold.followIcon.setText("\uf109");
                     Thread thread = new Thread(new FollowRunnable(FollowersAdapter.this, userId, username));
                     thread.start();
                     hold.followIcon.setTextColor(activity.getResources().getColor(R.color.buttonOn));
                     hold.followLayout.setOnTouchListener(new UnfollowTouchListener(FollowersAdapter.this, username, userId, hold));
                  } else {
                     Dialog dialog = new Dialog(FollowersAdapter.this.activity.getLayoutInflater().getContext());
                     dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                     dialog.setContentView(R.layout.notlogged_overlay);
                     dialog.getWindow().setBackgroundDrawableResource(17170445);
                     ((TextView)dialog.findViewById(R.id.btnOk)).setOnClickListener(new HideDialogListener(FollowersAdapter.this, dialog));
                     ((TextView)dialog.findViewById(R.id.btnLogin)).setOnClickListener(new LoginDialogListener(FollowersAdapter.this, dialog));
                     dialog.show();
                  }

               }
            });
         }

         if(AppConfig.downloadedIds.contains(username)) {
            ;
         }

         // Cleared on every bind so a recycled view does not keep text from an earlier row.
         hold.followYouView.setText("");
         if("rk".equalsIgnoreCase("tcms")) {
            ViewGroup.LayoutParams layoutParams = hold.followLayout.getLayoutParams();
            layoutParams.width = (int)this.activity.getResources().getDimension(R.dimen.size70dp);
            hold.nameView.setTextColor(this.activity.getResources().getColor(R.color.black));
         }
      } else {
         hold.socialLayout.setOnTouchListener(new TouchClickListener() {
            public final void onTouchClick(View v) {
               Intent intent = new Intent(activity, SocialNetworkActivity.class);
               activity.startActivity(intent);
            }
         });
      }

   }

   /**
    * viewType comes from getItemViewType: 0 inflates the user row layout, and any other value
    * inflates the advert layout.
    */
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      FollowersAdapter.FollowerViewHolder holder;
      View itemView;
      if(viewType == 0) {
         itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_profile_item_followers, parent, false);
         holder = new FollowersAdapter.FollowerViewHolder(itemView, viewType);
      } else {
         itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_profile_item_followers_advert, parent, false);
         holder = new FollowersAdapter.FollowerViewHolder(itemView, viewType);
      }

      return holder;
   }

   /**
    * When the list is a non-empty followings list of the current user, an empty Follower marked as
    * advert is inserted at index 0. The check on item 0 prevents a second advert when the same
    * list is passed in again. For example, 20 followings become 21 items with the advert first.
    */
   public FollowersAdapter(Activity activity, List<Follower> items, FollowersAdapter.FollowListType listType, String userId) {
      this.activity = activity;
      this.items = items;
      if(items != null && items.size() > 0 && listType == FollowersAdapter.FollowListType.FOLLOWINGS && UserSession.getInstance().isCurrentUserName(userId) && !((Follower)items.get(0)).isAdvert()) {
         items.add(0, new Follower());
         ((Follower)items.get(0)).markAsAdvert();
      }

   }

   /**
    * Returns 1 for the advert entry and 0 for every user entry, which selects the layout in
    * onCreateViewHolder.
    */
   public final int getItemViewType(int position) {
      return !((Follower)this.items.get(position)).isAdvert()?0:1;
   }

   public final int getItemCount() {
      // A null list counts as zero rows.
      return this.items != null?this.items.size():0;
   }

   /** The user rows, without the advert row at 0: the paging offset. */
   public final int getUserCount() {
      // Subtracts one only when item 0 is the advert. For example, 21 items with a leading advert
      // give 20, and 20 items without one give 20.
      return this.items != null?this.items.size() - (this.items.size() > 0 && ((Follower)this.items.get(0)).isAdvert()?1:0):0;
   }

   /**
    * Item ids are positional, so an item's id changes when rows are inserted before it.
    */
   public final long getItemId(int position) {
      return (long)position;
   }

   /**
    * Appends to the list given to the constructor, so that list must be non-null. The whole list
    * is redrawn afterwards.
    */
   public final void addItems(List<Follower> items) {
      this.items.addAll(items);
      this.notifyDataSetChanged();
   }

   public static enum FollowListType {
      FOLLOWINGS,
      FOLLOWERS
   }

   /**
    * Holds the views for either layout. Only the fields of the inflated type are looked up; the
    * others stay null.
    */
   public final class FollowerViewHolder extends RecyclerView.ViewHolder {
      public TextView fansIconView;
      public TextView fansView;
      public TextView followIcon;
      public LinearLayout followLayout;
      public TextView followYouView;
      public TextView nameView;
      public ImageView photoView;
      public LinearLayout profileItemLayout;
      public TextView recsIconView;
      public TextView recsView;
      public LinearLayout socialLayout;
      public TextView summaryView;
      public ImageView userPhotoView;

      public FollowerViewHolder(View view, int viewType) {
         super(view);
         // Type 0 looks up the user row views, and other types look up only the advert row's
         // social button.
         if(viewType == 0) {
            this.followIcon = (TextView)view.findViewById(R.id.icFollow);
            this.nameView = (TextView)view.findViewById(R.id.userName);
            this.summaryView = (TextView)view.findViewById(R.id.summary);
            this.fansView = (TextView)view.findViewById(R.id.numFans);
            this.recsView = (TextView)view.findViewById(R.id.numRec);
            this.photoView = (ImageView)view.findViewById(R.id.userPhoto);
            this.followLayout = (LinearLayout)view.findViewById(R.id.btnFollow);
            this.followIcon = (TextView)view.findViewById(R.id.icFollow);
            this.followYouView = (TextView)view.findViewById(R.id.follow_you);
            this.fansIconView = (TextView)view.findViewById(R.id.ic_fans);
            this.recsIconView = (TextView)view.findViewById(R.id.ic_recs);
            this.userPhotoView = (ImageView)view.findViewById(R.id.userPhoto);
            this.profileItemLayout = (LinearLayout)view.findViewById(R.id.profile_item);
         } else {
            this.socialLayout = (LinearLayout)view.findViewById(R.id.btSocial);
         }

      }
   }
}
