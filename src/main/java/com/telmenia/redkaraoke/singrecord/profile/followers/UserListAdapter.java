/*
 * List adapter that draws Follower rows and drives the follow toggle on each one. getView fills
 * the name, a gender, city and country summary, the counts, the photo and the icon glyphs, and
 * opens ListProfileActivity when a row is clicked. It picks the follow button's handler by whether
 * the username is in AppConfig.favoriteIds. These handlers, FollowClickListener and
 * UnfollowClickListener replace one another on each touch, and they share activity and
 * progressDialog with FollowTask and UnfollowTask.
 */
package com.telmenia.redkaraoke.singrecord.profile.followers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.profile.ListProfileActivity;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.UserSession;

import java.util.ArrayList;
import java.util.List;

public final class UserListAdapter extends ArrayAdapter {
	/**
	 * Package-visible so the listener and task classes can show dialogs, post to the UI thread and
	 * start activities through it.
	 */
	Activity activity;
	private List<Follower> items = new ArrayList<>();
	/**
	 * Replaced on each follow or unfollow touch; the task thread dismisses whatever dialog is
	 * stored here when its web call ends.
	 */
	LoadingDialog progressDialog;

	@Override
	public Object getItem(final int position) {
		return items.get(position);
	}

	public UserListAdapter(Activity activity, List<Follower> users) {
		// Resource id 0 is given because getView inflates its own layout; items is the list that
		// getItem, getCount and getView read.
		super(activity.getBaseContext(), 0, users);
		this.activity = activity;
		this.items = users;
	}

	@Override
	public int getCount() {
		// A null list counts as empty instead of throwing.
		return items != null ? items.size() : 0;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View view = convertView;
		// A new row is inflated only when no recycled view is supplied. A recycled row gets its
		// photo background reset to white before it is refilled.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(R.layout.my_profile_item_followers, parent, false);
		} else {
			ImageView userPhoto = (ImageView) view.findViewById(R.id.userPhoto);
			userPhoto.setBackgroundColor(Color.WHITE);
		}

		TextView userNameText = (TextView) view.findViewById(R.id.userName);
		TextView summaryText = (TextView) view.findViewById(R.id.summary);
		TextView fansText = (TextView) view.findViewById(R.id.numFans);
		TextView recsText = (TextView) view.findViewById(R.id.numRec);
		final Follower follower = items.get(position);

		// A null entry leaves the row exactly as it was, with no text or listener updated.
		if(follower != null){
			userNameText.setText(follower.getUsername());
			// The gender's string form is matched against "Hombre" and "Mujer" to prepend the
			// localized male or female label. Any other value gives only "city, country".
			if (follower.getGender().toString().equals("Hombre")) {
				summaryText.setText(activity.getString(R.string.male) + ", " + follower.getCity() + ", " + follower.getCountry());
			} else if (follower.getGender().toString().equals("Mujer")) {
				summaryText.setText(activity.getString(R.string.female) + ", " + follower.getCity() + ", " + follower.getCountry());
			} else {
				summaryText.setText(follower.getCity() + ", " + follower.getCountry());
			}
			fansText.setText(follower.getFansCount());
			recsText.setText(follower.getRecordingsCount());

			ImageView userPhoto = (ImageView) view.findViewById(R.id.userPhoto);
			userPhoto.setImageURI(Uri.parse(follower.getPhotoUrl()));

			// The recordings and follow glyphs use this FontManager typeface, while the fans glyph
			// uses the icon font, so each glyph must stay with its own font.
			Typeface tcmsFont = FontManager.getInstance().getTypeface(activity, 0);
			TextView ic_fans = (TextView) view.findViewById(R.id.ic_fans);
			Typeface iconFont = IconFontLoader.loadIconTypeface(activity.getAssets());
			ic_fans.setTypeface(iconFont);
			ic_fans.setText("\uF00F");

			TextView ic_recs = (TextView) view.findViewById(R.id.ic_recs);
			ic_recs.setTypeface(tcmsFont);
			ic_recs.setText("\uF331");

			//On Click we launch the performer profile page
			LinearLayout profileItem = (LinearLayout) view.findViewById(R.id.profile_item);
			profileItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserListAdapter.this.activity, ListProfileActivity.class);
					intent.putExtra("username", follower.getUsername());
					activity.startActivity(intent);
				}
			});

			//We check the favorite status
			final View row = view;
			final View btnFollow = view.findViewById(R.id.btnFollow);
			final TextView icFollow = (TextView) view.findViewById(R.id.icFollow);
			icFollow.setTypeface(tcmsFont);

			final String username = follower.getUsername();
			// Follow state is keyed by username, the same key FollowTask adds and UnfollowTask
			// removes, so a redrawn row reflects earlier toggles.
			if(AppConfig.favoriteIds.contains(username)){
				icFollow.setText("\uF109");

				//The performer is favorite, and we set un-follow on arrow button click
				btnFollow.setOnTouchListener(new TouchClickListener() {
					@Override public void onTouch(View v) {
						progressDialog = new LoadingDialog(activity, R.string.loading);
						if (!activity.isFinishing()) {
							progressDialog.show();
						}

						//Set new favorite status to the list item
						TextView txtFavorite = (TextView) row.findViewById(R.id.icFollow);
						txtFavorite.setText("\uF10F");

						Thread taskThread = new Thread(new UnfollowTask(UserListAdapter.this, follower.getUserId(), username));
						taskThread.start();
						final View btnFollow = row.findViewById(R.id.btnFollow);
						// Set follow listener for arrow button
						btnFollow.setOnTouchListener(new UnfollowClickListener(UserListAdapter.this, username, follower.getUserId(), row));
					}
				});
			} else {
				icFollow.setText("\uF10F");

				//The performer is not favorite, and we set follow on arrow button click
				btnFollow.setOnTouchListener(new TouchClickListener() {
					@Override public void onTouch(View v) {
						// Following needs a logged-in profile because FollowTask sends the session
						// profile's ID. Without one, the not-logged-in overlay is shown and the
						// row is left unchanged.
						if (UserSession.getInstance().getUserProfile() != null) {
							progressDialog = new LoadingDialog(activity, R.string.loading);
							if (!activity.isFinishing()) {
								progressDialog.show();
							}

							//Set new favorite status to the list item
							TextView txtFavorite = (TextView) row.findViewById(R.id.icFollow);
							txtFavorite.setText("\uF109");

							// The task gets the user ID for the web call and the username for the
							// favoriteIds list.
							Thread taskThread = new Thread(new FollowTask(UserListAdapter.this, follower.getUserId(), username));
							taskThread.start();

							// Set unfollow listener for arrow button
							final View btnFollow = row.findViewById(R.id.btnFollow);
							btnFollow.setOnTouchListener(new FollowClickListener(UserListAdapter.this, username, follower.getUserId(), row));
						} else {
							Dialog dialog = new Dialog(activity.getLayoutInflater().getContext());
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.notlogged_overlay);
							dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
							TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
							btnOk.setOnClickListener(new DismissListener(UserListAdapter.this, dialog));
							TextView btnLogin = (TextView) dialog.findViewById(R.id.btnLogin);
							btnLogin.setOnClickListener(new LoginClickListener(UserListAdapter.this, dialog));
							dialog.show();
						}
					}
				});
			}

			TextView followYou = (TextView) view.findViewById(R.id.follow_you);
			String username1 = follower.getUsername();
			// The lookup result is not used; the label is always cleared
			AppConfig.downloadedIds.contains(username1);
			// Cleared on every bind, so a recycled row never keeps text from an earlier user.
			followYou.setText("");

			//Adjust flags for TCMS
			if ("rk".equalsIgnoreCase("tcms")){
				btnFollow.getLayoutParams().width = (int) activity.getResources().getDimension(R.dimen.size70dp);
				userNameText.setTextColor(activity.getResources().getColor(R.color.black));
			}
		}
		return view;
	}

}
