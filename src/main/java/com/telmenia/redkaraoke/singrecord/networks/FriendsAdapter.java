/*
 * Binds SocialUser results into item_friends rows of a RecyclerView and handles each row's button
 * and taps. Enabled users get a Follow or Following button. A click updates the row at once, then
 * calls RedKaraokeWebService.addPerformer or removePerformer on a new thread. It also keeps
 * AppConfig.favoriteIds, which ContactsStore.findFriends matches by name, in step. Disabled users
 * get an Invite button that calls ContactsStore.sendInvitation with their email, and tapping an
 * enabled row opens ListProfileActivity with the user's name.
 */
package com.telmenia.redkaraoke.singrecord.networks;

import android.view.Window;
import android.view.Gravity;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.LoginActivity;
import com.telmenia.redkaraoke.singrecord.profile.ListProfileActivity;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;

public final class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendViewHolder> {
	/**
	 * The caller's list itself, not a copy. addFriends appends to it, so the caller's list grows
	 * too.
	 */
	private final ArrayList<SocialUser> friends;
	final Activity activity;
	/**
	 * When true, socialName shows the user name and the separate name view is hidden.
	 */
	private final boolean useSocialName;

	@Override
	public final void onBindViewHolder(FriendViewHolder holder, int position) {
		final FriendViewHolder friendViewHolder = holder;
		final SocialUser friend = (SocialUser) this.friends.get(position);
		friendViewHolder.name.setText(friend.getName());
		if (this.useSocialName) {
			friendViewHolder.socialName.setText(friend.getName());
			friendViewHolder.name.setVisibility(View.GONE);
		}
		else {
			// Without useSocialName, the second line shows the note (set for fb matches in
			// ContactsStore). When the note is null or empty, it shows the email instead.
			if ((friend.getNote() != null) && (!friend.getNote().equals("")))
				friendViewHolder.socialName.setText(friend.getNote());
			else
				friendViewHolder.socialName.setText(friend.getEmail());
			friendViewHolder.name.setVisibility(View.VISIBLE);
		}
		// Age, gender and city get a trailing comma, so a row reads like "30, Male, Madrid, Spain".
		// Country is last and gets none. Empty values print nothing. getAge, getCity and
		// getCountry must not return null.
		String age = friend.getAge();
		String ageText = "";
		if (age.equals(""))
			ageText = "";
		else
			ageText = friend.getAge() + ",";
		friendViewHolder.age.setText(ageText);
		// Gender (getGenre) is matched against the Spanish values the server sends. Any other value
		// leaves the field blank.
		if (friend.getGenre().toString().equals("Hombre"))
			friendViewHolder.gender.setText(this.activity.getString(R.string.male) + ",");
		else if (friend.getGenre().toString().equals("Mujer"))
			friendViewHolder.gender.setText(this.activity.getString(R.string.female) + ",");
		else
			friendViewHolder.gender.setText("");
		String city = friend.getCity();
		String cityText = "";
		if (city.equals(""))
			cityText = "";
		else
			cityText = friend.getCity() + ",";
		friendViewHolder.location.setText(cityText);
		String country = friend.getCountry();
		String countryText = "";
		if (country.equals(""))
			countryText = "";
		else
			countryText = friend.getCountry();
		friendViewHolder.country.setText(countryText);
		friendViewHolder.followers.setText(friend.getNumFollowing());
		friendViewHolder.recordings.setText(friend.getNumRecordings());
		friendViewHolder.avatar.setImageURI(friend.getAvatar());
		// Users without an account are offered an invitation instead of a follow
		if (!friend.getEnabled()) {
			// The invite look (text, white color and dark grey background) is set here. The
			// enabled branch restores the button through showFollow or showFollowing.
			TextView followText = (TextView) friendViewHolder.followButton.findViewById(R.id.icFollow);
			followText.setText(this.activity.getResources().getString(R.string.invite));
			followText.setTextColor(this.activity.getResources().getColor(R.color.white));
			friendViewHolder.followButton.findViewById(R.id.btnFollow).setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.button_darkgrey_rounded));
			friendViewHolder.socialName.setVisibility(View.GONE);
			friendViewHolder.age.setVisibility(View.GONE);
			friendViewHolder.gender.setVisibility(View.GONE);
			friendViewHolder.location.setVisibility(View.GONE);
			friendViewHolder.country.setVisibility(View.GONE);
			friendViewHolder.followers.setVisibility(View.GONE);
			friendViewHolder.recordings.setVisibility(View.GONE);
			friendViewHolder.followersIcon.setVisibility(View.GONE);
			friendViewHolder.recordingsIcon.setVisibility(View.GONE);
			friendViewHolder.avatarLayout.setVisibility(View.GONE);
		}
		else {
			// Rows are recycled, so every view hidden in the disabled branch must be shown again
			// here. Otherwise an enabled user bound to a row last used by a disabled one would
			// lose those fields.
			friendViewHolder.socialName.setVisibility(View.VISIBLE);
			friendViewHolder.age.setVisibility(View.VISIBLE);
			friendViewHolder.gender.setVisibility(View.VISIBLE);
			friendViewHolder.location.setVisibility(View.VISIBLE);
			friendViewHolder.country.setVisibility(View.VISIBLE);
			friendViewHolder.followers.setVisibility(View.VISIBLE);
			friendViewHolder.recordings.setVisibility(View.VISIBLE);
			friendViewHolder.followersIcon.setVisibility(View.VISIBLE);
			friendViewHolder.recordingsIcon.setVisibility(View.VISIBLE);
			friendViewHolder.avatarLayout.setVisibility(View.VISIBLE);
			// Restores the button from the invite look to match the stored followed flag.
			if (friend.getFollowed())
				showFollowing(friendViewHolder.followButton);
			else
				showFollow(friendViewHolder.followButton);
		}
		// A new listener is set on each bind so it captures this position's friend, replacing the
		// listener from the row's earlier bind.
		friendViewHolder.followButton.setOnClickListener(new TouchClickListener() {
			@Override
			public final void onSingleClick(View view) {
				// For a disabled user, only the invitation is sent, and the button and row stay
				// unchanged.
				if (!friend.getEnabled() == true) {
					ContactsStore.sendInvitation(friend.getEmail());
					return;
				}
				if (friend.getFollowed()) {
					// The dialog is shown only while the activity is not finishing, so no window
					// opens on a closing activity.
					final LoadingDialog unfollowDialog = new LoadingDialog(FriendsAdapter.this.activity, R.string.loading);
					if (!FriendsAdapter.this.activity.isFinishing())
						unfollowDialog.show();
					new Thread(new Runnable() {
						public final void run() {
							new RedKaraokeWebService().removePerformer(UserSession.getInstance().getUserProfile().strUserProfileID, friend.getId());
							// Removes the first favoriteIds entry equal to the name by tracking
							// its index. For example, with ["ana","luis"] and "luis", index 0 is
							// skipped and index 1 is removed. The break right after remove stops
							// the for-each loop before it steps over the changed list.
							int i = 0;
							for (String favoriteName : AppConfig.favoriteIds)
								if (favoriteName.equals(friend.getName())) {
									AppConfig.favoriteIds.remove(i);
									break;
								}
								else
									i++;
							if (unfollowDialog != null)
								unfollowDialog.dismissDialog();
						}
					}).start();
					// The row switches to Follow and the flag is cleared right away, before the
					// server call on the thread finishes.
					FriendsAdapter.this.showFollow(view);
					friend.setFollowed(false);
					return;
				}
				// Following requires a logged-in profile. Without one, a prompt offering login is
				// shown instead, and the row stays unfollowed.
				if (UserSession.getInstance().getUserProfile() != null) {
					// followed is set before the thread starts, so a rebind shows Following even
					// while the request is still running.
					friend.setFollowed(true);
					final LoadingDialog followDialog = new LoadingDialog(FriendsAdapter.this.activity, R.string.loading);
					if (!FriendsAdapter.this.activity.isFinishing())
						followDialog.show();
					new Thread(new Runnable() {
						public final void run() {
							new RedKaraokeWebService().addPerformer(UserSession.getInstance().getUserProfile().strUserProfileID, friend.getId());
							// The name joins the favorites only after addPerformer returns, on the
							// worker thread.
							AppConfig.favoriteIds.add(friend.getName());
							if (followDialog != null)
								followDialog.dismissDialog();
						}
					}).start();
					FriendsAdapter.this.showFollowing(view);
					return;
				}
				// The prompt has no title bar and a transparent window background, so only the
				// notlogged_overlay layout shows.
				final Dialog loginPrompt = new Dialog(FriendsAdapter.this.activity.getLayoutInflater().getContext());
				loginPrompt.requestWindowFeature(Window.FEATURE_NO_TITLE);
				loginPrompt.setContentView(R.layout.notlogged_overlay);
				loginPrompt.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				((TextView) loginPrompt.findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener() {
					public final void onClick(View button) {
						loginPrompt.hide();
					}
				});
				((TextView) loginPrompt.findViewById(R.id.btnLogin)).setOnClickListener(new View.OnClickListener() {
					public final void onClick(View button) {
						// Closes the left drawer before opening LoginActivity in a new task, then
						// hides the prompt.
						Intent intent = new Intent(FriendsAdapter.this.activity, LoginActivity.class);
						// The activity's left_drawer view must sit directly inside a
						// DrawerLayout, or the cast fails.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						((DrawerLayout) FriendsAdapter.this.activity.findViewById(R.id.left_drawer).getParent()).closeDrawer(Gravity.LEFT);
						FriendsAdapter.this.activity.startActivity(intent);
						loginPrompt.hide();
					}
				});
				loginPrompt.show();
			}
		});
		// Taps on disabled rows are ignored. Enabled rows open ListProfileActivity with the user's
		// name as the username extra.
		friendViewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				if (friend.getEnabled() == true) {
					Intent intent = new Intent(view.getContext(), ListProfileActivity.class);
					intent.putExtra("username", friend.getName());
					FriendsAdapter.this.activity.startActivity(intent);
				}
			}
		});
	}

	@Override
	public final com.telmenia.redkaraoke.singrecord.networks.FriendsAdapter.FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself. The parent still
		// supplies the layout params.
		return new FriendViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friends, parent, false));
	}

	public FriendsAdapter(ArrayList<SocialUser> friends, Activity activity, boolean useSocialName) {
		this.friends = friends;
		this.activity = activity;
		this.useSocialName = useSocialName;
	}

	@Override
	public final int getItemCount() {
		return this.friends.size();
	}

	/**
	 * Appends without notifying the adapter, so the caller must call a RecyclerView notify method
	 * for the new rows to appear.
	 */
	public final void addFriends(ArrayList<SocialUser> newFriends) {
		this.friends.addAll(newFriends);
	}

	/**
	 * Following look: greydark text on the button_grey_white background. view is the btnFollow
	 * layout, and findViewById matches a view's own id, so the second lookup returns view itself.
	 */
	private void showFollowing(View view) {
		TextView followText = (TextView) view.findViewById(R.id.icFollow);
		followText.setText(R.string.following);
		followText.setTextColor(this.activity.getResources().getColor(R.color.greydark));
		view.findViewById(R.id.btnFollow).setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.button_grey_white));
	}

	/**
	 * Follow look: white text on button_red_rounded. It is used for unfollowed enabled users and
	 * right after an unfollow.
	 */
	final void showFollow(View view) {
		TextView followText = (TextView) view.findViewById(R.id.icFollow);
		followText.setText(this.activity.getResources().getString(R.string.follow));
		followText.setTextColor(this.activity.getResources().getColor(R.color.white));
		view.findViewById(R.id.btnFollow).setBackgroundDrawable(view.getResources().getDrawable(R.drawable.button_red_rounded));
	}

	/**
	 * Caches a row's views once per inflated row, so binding doesn't search the view hierarchy
	 * again.
	 */
	public final static class FriendViewHolder extends RecyclerView.ViewHolder {
		TextView name;
		TextView socialName;
		TextView age;
		TextView gender;
		TextView location;
		TextView country;
		TextView recordingsIcon;
		TextView recordings;
		TextView followersIcon;
		TextView followers;
		SimpleDraweeView avatar;
		LinearLayout followButton;
		LinearLayout rowLayout;
		LinearLayout avatarLayout;

		FriendViewHolder(View view) {
			super(view);
			this.name = (TextView) view.findViewById(R.id.tvRkName);
			this.socialName = (TextView) view.findViewById(R.id.tvSocialName);
			this.age = (TextView) view.findViewById(R.id.tvSocialAge);
			this.gender = (TextView) view.findViewById(R.id.tvSocialGenre);
			this.location = (TextView) view.findViewById(R.id.tvSocialLocation);
			this.country = (TextView) view.findViewById(R.id.tvSocialCountry);
			this.recordingsIcon = (TextView) view.findViewById(R.id.tvSocialRecordingsIc);
			this.recordings = (TextView) view.findViewById(R.id.tvSocialRecordings);
			this.followersIcon = (TextView) view.findViewById(R.id.tvSocialFollowerIc);
			this.followers = (TextView) view.findViewById(R.id.tvSocialFollowers);
			this.avatar = (SimpleDraweeView) view.findViewById(R.id.imgAvatarFriend);
			int white = view.getResources().getColor(R.color.white);
			// The avatar is rounded as a circle with a 1.0 white border.
			RoundingParams roundingParams = RoundingParams.fromCornersRadius(5.0F);
			roundingParams.setBorder(white, 1.0F);
			roundingParams.setRoundAsCircle(true);
			this.avatar.getHierarchy().setRoundingParams(roundingParams);
			// Icon glyphs from the icon font
			this.followersIcon.setTypeface(IconFontLoader.loadIconTypeface(view.getResources().getAssets()));
			this.followersIcon.setText("\uf00e");
			this.recordingsIcon.setTypeface(IconFontLoader.loadIconTypeface(view.getResources().getAssets()));
			this.recordingsIcon.setText("\uf36e");
			// followButton is the btnFollow view that showFollow, showFollowing and the invite
			// branch restyle.
			this.followButton = ((LinearLayout) view.findViewById(R.id.btnFollow));
			this.rowLayout = ((LinearLayout) view.findViewById(R.id.lyRowSocial));
			this.avatarLayout = ((LinearLayout) view.findViewById(R.id.lyAvatarSocial));
		}
	}
}
