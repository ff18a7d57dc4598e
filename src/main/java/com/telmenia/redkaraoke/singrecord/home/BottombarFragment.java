/*
 * Builds a five-button bottom bar whose buttons ask the hosting HomeActivity to switch screens,
 * and which recolours and swaps icons to mark the tab of the screen currently shown. onCreateView
 * inflates the layout, stores the icon, label and badge views in fields, hides both count badges
 * and wires the click handlers. updateBadges and updateTabSelection then work only through those
 * fields, so they depend on onCreateView having run first; updateTabSelection uses them without
 * null checks. On each resume the bar asks HomeActivity for its current fragment and highlights
 * the matching tab, giving the selected icon a short scale animation. Badge counts are read from
 * the shared UserSession profile.
 */
package com.telmenia.redkaraoke.singrecord.home;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.TitleProvider;
import com.telmenia.redkaraoke.singrecord.home.audioRecording.AudioRecordingFragment;
import com.telmenia.redkaraoke.singrecord.home.duetRecording.DuetRecordingFragment;
import com.telmenia.redkaraoke.singrecord.home.videoRecording.VideoRecordingFragment;
import com.telmenia.redkaraoke.singrecord.messages.MessagesFragment;
import com.telmenia.redkaraoke.singrecord.notifications.RootNotificationFragment;
import com.telmenia.redkaraoke.singrecord.profile.ListProfileFragment;
import com.telmenia.redkaraoke.singrecord.recordingStudio.karaokes.ListKaraokesFragment;
import com.telmenia.redkaraoke.singrecord.recordingStudio.openDuets.ListOpenDuetsFragment;
import com.telmenia.redkaraoke.singrecord.recordingStudio.singAlongs.SingAlongFragment;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.transitionseverywhere.TransitionManager;

public class BottombarFragment extends Fragment{


	private ViewGroup rootView;

	/**
	 * Icon views each show one glyph drawn with the icon typeface; updateTabSelection swaps a
	 * glyph for its selected variant and restores it later.
	 */
	TextView homeIcon;
	TextView profileIcon;
	TextView notificationsIcon;
	TextView messagesIcon;
	TextView singIcon;

	/**
	 * Label views under each icon; the shown code only changes their colour and never their text.
	 */
	TextView homeText;
	TextView profileText;
	TextView notificationsText;
	TextView messagesText;
	TextView singText;
	/**
	 * Count badges that start hidden and are shown by updateBadges only for a count above zero.
	 */
	TextView messagesBadge;
	TextView notificationsBadge;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = (ViewGroup) inflater.inflate(R.layout.bottomtab, container, false);

		LinearLayout buttonHome = (LinearLayout) rootView.findViewById(R.id.buttonHome);
		LinearLayout buttonProfile = (LinearLayout) rootView.findViewById(R.id.buttonProfile);
		LinearLayout buttonNotification = (LinearLayout) rootView.findViewById(R.id.buttonNotification);
		LinearLayout buttonMessage = (LinearLayout) rootView.findViewById(R.id.buttonMessage);
		LinearLayout buttonSing = (LinearLayout) rootView.findViewById(R.id.buttonSing);

		homeIcon = (TextView) rootView.findViewById(R.id.icHome);
		profileIcon = (TextView) rootView.findViewById(R.id.icProfile);
		notificationsIcon = (TextView) rootView.findViewById(R.id.icNotifications);
		messagesIcon = (TextView) rootView.findViewById(R.id.icMessages);
		singIcon = (TextView) rootView.findViewById(R.id.icSing);
		
		homeText = (TextView) rootView.findViewById(R.id.TextHome);
		profileText = (TextView) rootView.findViewById(R.id.TextProfile);
		notificationsText = (TextView) rootView.findViewById(R.id.TextNotifications);
		messagesBadge = (TextView) rootView.findViewById(R.id.num_messages);
		// Both badges start hidden, so nothing shows before updateBadges finds a profile; with no
		// profile they stay hidden.
		messagesBadge.setVisibility(View.GONE);
		
		notificationsBadge = (TextView) rootView.findViewById(R.id.num_notifications);
		notificationsBadge.setVisibility(View.GONE);

		messagesText = (TextView) rootView.findViewById(R.id.TextMessages);
		singText = (TextView) rootView.findViewById(R.id.TextSing);
		
		// Everything from font loading to listener wiring sits in one try block, so if any step
		// throws, the later steps are skipped and the partly set-up view is still returned.
		try {
			// The icon TextViews draw their text with the icon typeface, so the setText calls
			// below render symbols rather than letters.
			homeIcon.setTypeface(IconFontLoader.loadIconTypeface(getActivity().getAssets()));
			profileIcon.setTypeface(IconFontLoader.loadIconTypeface(getActivity().getAssets()));
			notificationsIcon.setTypeface(IconFontLoader.loadIconTypeface(getActivity().getAssets()));
			messagesIcon.setTypeface(IconFontLoader.loadIconTypeface(getActivity().getAssets()));
			singIcon.setTypeface(IconFontLoader.loadIconTypeface(getActivity().getAssets()));


			if (getActivity() != null) {
				
				// These are the unselected glyphs; updateTabSelection resets every icon to these
				// same strings before it applies a selected one.
				homeIcon.setText("\uf6a0");
				profileIcon.setText("\uf013");
				notificationsIcon.setText("\uf09c");
				messagesIcon.setText("\uf1f0");
				singIcon.setText("\uf36e");

				// Each button hands navigation to HomeActivity, reading the activity at click time
				// rather than capturing it, so the handler follows the fragment's current host.
				buttonHome.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((HomeActivity) getActivity()).showVideoRecording();
					}
				});

				buttonProfile.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (getActivity() instanceof HomeActivity) {
							((HomeActivity) getActivity()).showProfile();
						}
					}
				});

				buttonNotification.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (getActivity() instanceof HomeActivity) {
							((HomeActivity) getActivity()).showNotifications();
						}
					}
				});

				buttonMessage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (getActivity() instanceof HomeActivity) {
							((HomeActivity) getActivity()).showMessages();
						}
					}
				});

				buttonSing.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (getActivity() instanceof HomeActivity) {
							((HomeActivity) getActivity()).showKaraokes();
						}
					}
				});
				
				// Load messages and notifications info
				updateBadges();
			}
			
	        
		} catch (Exception ignored) {}
       
		return rootView;
	}

	/**
	 * Copies the profile's private message and notification counts into the badges, and shows each
	 * badge only when its count is positive. For example, a count of 3 shows "3", while 0 or -1
	 * hides the badge, though its text is still set. Without an activity or a profile it does
	 * nothing, and it skips any badge view that has not been found yet.
	 */
	public void updateBadges() {
		if (getActivity() != null && UserSession.getInstance().getUserProfile() != null) {
			if (messagesBadge != null) {
				messagesBadge.setText("" + UserSession.getInstance().getUserProfile().numPrivateMessages);
				// Together the two tests mean the count is strictly above zero.
				if (UserSession.getInstance().getUserProfile().numPrivateMessages !=0 && UserSession.getInstance().getUserProfile().numPrivateMessages >= 0) {
					messagesBadge.setVisibility(View.VISIBLE);
				} else {
					messagesBadge.setVisibility(View.GONE);
				}
			}

			if (notificationsBadge != null) {
				notificationsBadge.setText("" + UserSession.getInstance().getUserProfile().numNotifications);
				if (UserSession.getInstance().getUserProfile().numNotifications != 0 && UserSession.getInstance().getUserProfile().numNotifications >= 0 ) {
					notificationsBadge.setVisibility(View.VISIBLE);
				} else {
					notificationsBadge.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Puts every tab back to its unselected glyph and grey colour, then picks the tab that matches
	 * the class of the given screen and colours its icon and label and swaps in the selected
	 * glyph. Three recording screens map to the home tab and three studio list screens map to the
	 * sing tab. A screen that matches none of the classes, or a null argument (which fails every
	 * instanceof test), leaves all tabs grey.
	 */
	public void updateTabSelection(TitleProvider fragment) {

		homeIcon.setText("\uf6a0");
		profileIcon.setText("\uf013");
		notificationsIcon.setText("\uf09c");
		messagesIcon.setText("\uf1f0");
		singIcon.setText("\uf36e");
		
		homeIcon.setTextColor(getResources().getColor(R.color.mediumgrey));
		profileIcon.setTextColor(getResources().getColor(R.color.mediumgrey));
		singIcon.setTextColor(getResources().getColor(R.color.mediumgrey));
		notificationsIcon.setTextColor(getResources().getColor(R.color.mediumgrey));
		messagesIcon.setTextColor(getResources().getColor(R.color.mediumgrey));

		homeText.setTextColor(getResources().getColor(R.color.mediumgrey));
		profileText.setTextColor(getResources().getColor(R.color.mediumgrey));
		singText.setTextColor(getResources().getColor(R.color.mediumgrey));
		notificationsText.setTextColor(getResources().getColor(R.color.mediumgrey));
		messagesText.setTextColor(getResources().getColor(R.color.mediumgrey));

		if (fragment instanceof VideoRecordingFragment || fragment instanceof AudioRecordingFragment || fragment instanceof DuetRecordingFragment) {
			homeIcon.setTextColor(getResources().getColor(R.color.redkar));
			homeText.setTextColor(getResources().getColor(R.color.redkar));
			homeIcon.setText("\uf2dc");

			animateTab(homeIcon);

		} else if (fragment instanceof ListProfileFragment) {
			profileIcon.setTextColor(getResources().getColor(R.color.redkar));
			profileText.setTextColor(getResources().getColor(R.color.redkar));
			profileIcon.setText("\uf004");

			animateTab(profileIcon);

		}  else if (fragment instanceof RootNotificationFragment) {
			notificationsIcon.setTextColor(getResources().getColor(R.color.redkar));
			notificationsText.setTextColor(getResources().getColor(R.color.redkar));
			notificationsIcon.setText("\uf09a");

			animateTab(notificationsIcon);
		} else if (fragment instanceof MessagesFragment) {
			messagesIcon.setTextColor(getResources().getColor(R.color.redkar));
			messagesText.setTextColor(getResources().getColor(R.color.redkar));
			messagesIcon.setText("\uf1ee");
			
			animateTab(messagesIcon);

		} else if (fragment instanceof SingAlongFragment || fragment instanceof ListKaraokesFragment || fragment instanceof ListOpenDuetsFragment) {
			singIcon.setTextColor(getResources().getColor(R.color.redkar));
			singText.setTextColor(getResources().getColor(R.color.redkar));
			singIcon.setText("\uf36c");
			
			animateTab(singIcon);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}


	/**
	 * Begins a delayed transition on the bar's root view. On API 16 and above it then sets the
	 * view to 1.2x scale as its animation starts and animates it back to 1x, which gives a brief
	 * pop. The version check guards withLayer and withStartAction, which exist only from API 16.
	 * withLayer renders the view in a hardware layer while the animation runs.
	 */
	private void animateTab(final View view) {

		TransitionManager.beginDelayedTransition(rootView);

		if (Build.VERSION.SDK_INT >= 16) {
			view.animate().scaleX(1f).scaleY(1f)
					.withLayer()
					.withStartAction(new Runnable() {

						@Override
						public void run() {
							view.setScaleX(1.2f);
							view.setScaleY(1.2f);
						}
					});

		}

	}


	@Override
	public void onResume() {
		super.onResume();

		// The tab is re-highlighted on every resume because the shown screen may have changed
		// while the bar was paused; the cast requires the host to be HomeActivity.
		updateTabSelection(((HomeActivity) getActivity()).getCurrentFragment());

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	


}
