package com.telmenia.redkaraoke.singrecord.networks;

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

/**
 * Adapter over the list passed in; it does not copy it, so addFriends grows the caller's list too.
 * Disabled users show as invite rows, enabled users get a follow/following button.
 */
public final class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendViewHolder> {
	private final ArrayList<SocialUser> friends;
	final Activity activity;
	private final boolean useSocialName;

	@Override
	public final void onBindViewHolder(FriendViewHolder paramFriendViewHolder, int paramInt) {
		final FriendViewHolder friendViewHolder = paramFriendViewHolder;
		final SocialUser localSocialUser = (SocialUser) this.friends.get(paramInt);
		friendViewHolder.name.setText(localSocialUser.getName());
		// With useSocialName the name moves into socialName and the name view is hidden. Otherwise
		// socialName shows the note, or the email when the note is null or empty.
		if (this.useSocialName) {
			friendViewHolder.socialName.setText(localSocialUser.getName());
			friendViewHolder.name.setVisibility(View.GONE);
		}
		else {
			if ((localSocialUser.getNote() != null) && (!localSocialUser.getNote().equals("")))
				friendViewHolder.socialName.setText(localSocialUser.getNote());
			else
				friendViewHolder.socialName.setText(localSocialUser.getEmail());
			friendViewHolder.name.setVisibility(View.VISIBLE);
		}
		// Age, genre and city get a trailing comma, so a row reads like "30, Male, Madrid, Spain".
		// Country is last and gets none. Empty values print nothing. getAge, getCity and
		// getCountry must not return null.
		String str = localSocialUser.getAge();
		String strr = "";
		if (str.equals(""))
			strr = "";
		else
			strr = localSocialUser.getAge() + ",";
		friendViewHolder.age.setText(strr);
		// Genre is matched against the Spanish values the server sends. Any other value leaves the
		// field blank.
		if (localSocialUser.getGenre().toString().equals("Hombre"))
			friendViewHolder.genre.setText(this.activity.getString(R.string.male) + ",");
		else if (localSocialUser.getGenre().toString().equals("Mujer"))
			friendViewHolder.genre.setText(this.activity.getString(R.string.female) + ",");
		else
			friendViewHolder.genre.setText("");
		String str1 = localSocialUser.getCity();
		String str1r = "";
		if (str1.equals(""))
			str1r = "";
		else
			str1r = localSocialUser.getCity() + ",";
		friendViewHolder.location.setText(str1r);
		String str2 = localSocialUser.getCountry();
		String str2r = "";
		if (str2.equals(""))
			str2r = "";
		else
			str2r = localSocialUser.getCountry();
		friendViewHolder.country.setText(str2r);
		friendViewHolder.followers.setText(localSocialUser.getNumFollowing());
		friendViewHolder.recordings.setText(localSocialUser.getNumRecordings());
		friendViewHolder.avatar.setImageURI(localSocialUser.getAvatar());
		// Users without an account are offered an invitation instead of a follow
		if (!localSocialUser.getEnabled()) {
			// The invite row hides every profile detail and the avatar. The else branch must make
			// each of them visible again for reused holders.
			TextView localTextView = (TextView) friendViewHolder.followButton.findViewById(R.id.icFollow);
			localTextView.setText(this.activity.getResources().getString(R.string.invite));
			localTextView.setTextColor(this.activity.getResources().getColor(R.color.white));
			friendViewHolder.followButton.findViewById(R.id.btnFollow).setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.button_darkgrey_rounded));
			friendViewHolder.socialName.setVisibility(View.GONE);
			friendViewHolder.age.setVisibility(View.GONE);
			friendViewHolder.genre.setVisibility(View.GONE);
			friendViewHolder.location.setVisibility(View.GONE);
			friendViewHolder.country.setVisibility(View.GONE);
			friendViewHolder.followers.setVisibility(View.GONE);
			friendViewHolder.recordings.setVisibility(View.GONE);
			friendViewHolder.followersIcon.setVisibility(View.GONE);
			friendViewHolder.recordingsIcon.setVisibility(View.GONE);
			friendViewHolder.avatarLayout.setVisibility(View.GONE);
		}
		else {
			friendViewHolder.socialName.setVisibility(View.VISIBLE);
			friendViewHolder.age.setVisibility(View.VISIBLE);
			friendViewHolder.genre.setVisibility(View.VISIBLE);
			friendViewHolder.location.setVisibility(View.VISIBLE);
			friendViewHolder.country.setVisibility(View.VISIBLE);
			friendViewHolder.followers.setVisibility(View.VISIBLE);
			friendViewHolder.recordings.setVisibility(View.VISIBLE);
			friendViewHolder.followersIcon.setVisibility(View.VISIBLE);
			friendViewHolder.recordingsIcon.setVisibility(View.VISIBLE);
			friendViewHolder.avatarLayout.setVisibility(View.VISIBLE);
			if (localSocialUser.getFollowed())
				showFollowing(friendViewHolder.followButton);
			else
				showFollow(friendViewHolder.followButton);
		}
		// The listener is set on every bind so it captures this row's user, never one from an
		// earlier row that used the holder.
		friendViewHolder.followButton.setOnClickListener(new TouchClickListener() {
			@Override
			public final void onSingleClick(View paramAnonymousView) {
				// Users without an account get an invitation sent to their email. The button state
				// does not change.
				if (!localSocialUser.getEnabled() == true) {
					ContactsStore.sendInvitation(localSocialUser.getEmail());
					return;
				}
				// When unfollowing, the button and flag change at once, before the server call has
				// finished.
				if (localSocialUser.getFollowed()) {
					final LoadingDialog localLoadingDialog2 = new LoadingDialog(FriendsAdapter.this.activity, R.string.loading);
					// The loading dialog is not shown once the activity is finishing.
					if (!FriendsAdapter.this.activity.isFinishing())
						localLoadingDialog2.show();
					new Thread(new Runnable() {
						public final void run() {
							new RedKaraokeWebService().removePerformer(UserSession.getInstance().getUserProfile().strUserProfileID, localSocialUser.getId());
							int i = 0;
							// Removes by index and breaks straight away, so the for-each iterator
							// never steps past the modified list. Only the first entry matching
							// the name is removed.
							for (String str : AppConfig.favoriteIds)
								if (str.equals(localSocialUser.getName())) {
									AppConfig.favoriteIds.remove(i);
									break;
								}
								else
									i++;
							if (localLoadingDialog2 != null)
								localLoadingDialog2.dismissDialog();
						}
					}).start();
					FriendsAdapter.this.showFollow(paramAnonymousView);
					localSocialUser.setFollowed(false);
					return;
				}
				localSocialUser.setFollowed(true);
				// Following requires a logged-in profile. Without one, a prompt offering login is
				// shown instead.
				if (UserSession.getInstance().getUserProfile() != null) {
					final LoadingDialog localLoadingDialog1 = new LoadingDialog(FriendsAdapter.this.activity, R.string.loading);
					if (!FriendsAdapter.this.activity.isFinishing())
						localLoadingDialog1.show();
					new Thread(new Runnable() {
						public final void run() {
							new RedKaraokeWebService().addPerformer(UserSession.getInstance().getUserProfile().strUserProfileID, localSocialUser.getId());
							AppConfig.favoriteIds.add(localSocialUser.getName());
							if (localLoadingDialog1 != null)
								localLoadingDialog1.dismissDialog();
						}
					}).start();
					FriendsAdapter.this.showFollowing(paramAnonymousView);
					return;
				}
				final Dialog localDialog = new Dialog(FriendsAdapter.this.activity.getLayoutInflater().getContext());
				// Feature 1 is Window.FEATURE_NO_TITLE. The transparent window background lets the
				// overlay layout draw its own shape.
				localDialog.requestWindowFeature(1);
				localDialog.setContentView(R.layout.notlogged_overlay);
				localDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				((TextView) localDialog.findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener() {
					public final void onClick(View paramAnonymous2View) {
						localDialog.hide();
					}
				});
				((TextView) localDialog.findViewById(R.id.btnLogin)).setOnClickListener(new View.OnClickListener() {
					public final void onClick(View paramAnonymous2View) {
						Intent localIntent = new Intent(FriendsAdapter.this.activity, LoginActivity.class);
						// 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK. closeDrawer(3) closes the
						// drawer at Gravity.LEFT. The activity's left_drawer view must sit
						// directly inside a DrawerLayout, or the cast fails.
						localIntent.setFlags(268435456);
						((DrawerLayout) FriendsAdapter.this.activity.findViewById(R.id.left_drawer).getParent()).closeDrawer(3);
						FriendsAdapter.this.activity.startActivity(localIntent);
						localDialog.hide();
					}
				});
				localDialog.show();
			}
		});
		friendViewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View paramAnonymousView) {
				// Only enabled users have a profile to open. Tapping an invite row does nothing.
				if (localSocialUser.getEnabled() == true) {
					Intent localIntent = new Intent(paramAnonymousView.getContext(), ListProfileActivity.class);
					localIntent.putExtra("username", localSocialUser.getName());
					FriendsAdapter.this.activity.startActivity(localIntent);
				}
			}
		});
	}

	@Override
	public final com.telmenia.redkaraoke.singrecord.networks.FriendsAdapter.FriendViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt) {
		// attachToRoot is false because RecyclerView adds the item view itself.
		return new FriendViewHolder(LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.item_friends, paramViewGroup, false));
	}

	public FriendsAdapter(ArrayList<SocialUser> paramArrayList, Activity paramActivity, boolean paramBoolean) {
		this.friends = paramArrayList;
		this.activity = paramActivity;
		this.useSocialName = paramBoolean;
	}

	@Override
	public final int getItemCount() {
		return this.friends.size();
	}

	/**
	 * Appends without notifying the adapter. The caller must call a notify method for new rows to
	 * appear.
	 */
	public final void addFriends(ArrayList<SocialUser> paramArrayList) {
		this.friends.addAll(paramArrayList);
	}

	/**
	 * Grey "following" style for a followed user.
	 */
	private void showFollowing(View paramView) {
		TextView localTextView = (TextView) paramView.findViewById(R.id.icFollow);
		localTextView.setText(R.string.following);
		localTextView.setTextColor(this.activity.getResources().getColor(R.color.greydark));
		paramView.findViewById(R.id.btnFollow).setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.button_grey_white));
	}

	/**
	 * Red "follow" style for a user not yet followed.
	 */
	final void showFollow(View paramView) {
		TextView localTextView = (TextView) paramView.findViewById(R.id.icFollow);
		localTextView.setText(this.activity.getResources().getString(R.string.follow));
		localTextView.setTextColor(this.activity.getResources().getColor(R.color.white));
		paramView.findViewById(R.id.btnFollow).setBackgroundDrawable(paramView.getResources().getDrawable(R.drawable.button_red_rounded));
	}

	/**
	 * Looks up the item_friends views once per holder so binding does no view searches.
	 */
	public final static class FriendViewHolder extends RecyclerView.ViewHolder {
		TextView name;
		TextView socialName;
		TextView age;
		TextView genre;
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

		FriendViewHolder(View paramView) {
			super(paramView);
			this.name = (TextView) paramView.findViewById(R.id.tvRkName);
			this.socialName = (TextView) paramView.findViewById(R.id.tvSocialName);
			this.age = (TextView) paramView.findViewById(R.id.tvSocialAge);
			this.genre = (TextView) paramView.findViewById(R.id.tvSocialGenre);
			this.location = (TextView) paramView.findViewById(R.id.tvSocialLocation);
			this.country = (TextView) paramView.findViewById(R.id.tvSocialCountry);
			this.recordingsIcon = (TextView) paramView.findViewById(R.id.tvSocialRecordingsIc);
			this.recordings = (TextView) paramView.findViewById(R.id.tvSocialRecordings);
			this.followersIcon = (TextView) paramView.findViewById(R.id.tvSocialFollowerIc);
			this.followers = (TextView) paramView.findViewById(R.id.tvSocialFollowers);
			this.avatar = (SimpleDraweeView) paramView.findViewById(R.id.imgAvatarFriend);
			int i = paramView.getResources().getColor(R.color.white);
			// setRoundAsCircle overrides the corner radius, so the avatar is a circle with a 1px
			// white border.
			RoundingParams localRoundingParams = RoundingParams.fromCornersRadius(5.0F);
			localRoundingParams.setBorder(i, 1.0F);
			localRoundingParams.setRoundAsCircle(true);
			this.avatar.getHierarchy().setRoundingParams(localRoundingParams);
			// Icon glyphs from the icon font
			this.followersIcon.setTypeface(IconFontLoader.loadIconTypeface(paramView.getResources().getAssets()));
			this.followersIcon.setText("\uf00e");
			this.recordingsIcon.setTypeface(IconFontLoader.loadIconTypeface(paramView.getResources().getAssets()));
			this.recordingsIcon.setText("\uf36e");
			this.followButton = ((LinearLayout) paramView.findViewById(R.id.btnFollow));
			this.rowLayout = ((LinearLayout) paramView.findViewById(R.id.lyRowSocial));
			this.avatarLayout = ((LinearLayout) paramView.findViewById(R.id.lyAvatarSocial));
		}
	}
}
