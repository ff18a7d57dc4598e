/*
 * Runs friend searches and invitations against the server, each on a new background thread,
 * through HttpHelper GET or POST. loadFriends and loadFriendsPage query by the session user's
 * profile id. findFriends posts the contacts kept by save, then marks which results are enabled
 * and which are already followed. sendInvitation posts one email address.
 */
package com.telmenia.redkaraoke.singrecord.networks;

import android.util.Log;

import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static state shared by all callers. save must run before findFriends, which reads
 * friendList and type. Each call replaces the thread field, so it refers only to the latest
 * worker. Callbacks run on that worker thread.
 */
public final class ContactsStore {
	/**
	 * Set by save. findFriends reads both its friend data and its contacts, so calling findFriends
	 * before save fails with a NullPointerException on the worker thread.
	 */
	private static FriendList friendList;
	/**
	 * Network id stored by save, compared with "fb" in findFriends and exposed by getType.
	 */
	private static String type;
	private static Thread thread;

	public static void loadFriends(final FriendsResponseListener listener) {
		thread = new Thread(new Runnable() {
			public final void run() {
				String response =
				    HttpHelper.httpGet("https://www.songapp.example/api/searchfriends_rk.php?a=1&userid=" + UserSession.getInstance().getUserProfile().strUserProfileID +
				    "&language=" + AppConfig.songTitle);
				FriendsResponse friendsResponse = new FriendsResponse(response);
				listener.onFriendsResult(friendsResponse);
			}
		});
		thread.start();
	}

	/**
	 * next is passed through unchanged as the paging value, results=20 fixes the page size, and
	 * searchType becomes the type parameter.
	 */
	public static void loadFriendsPage(final FriendsListCallback callback, final String searchType, final String next) {
		thread = new Thread(new Runnable() {
			public final void run() {
				String response =
				    HttpHelper.httpGet(("https://www.songapp.example/api/searchfriends_rk.php?a=1&userid=" + UserSession.getInstance().getUserProfile().strUserProfileID +
				        "&language=" + AppConfig.songTitle + "&results=20" + "&next=" + next + "&type=" + searchType));
				ArrayList<SocialUser> users = SocialUser.parseUsers(response);
				callback.onFriendsLoaded(users);
			}
		});
		thread.start();
	}

	public static void findFriends(final FriendsListCallback callback) {
		thread = new Thread(new Runnable() {
			public final void run() {
				JSONObject request = new JSONObject();
				try {
					request.put("userid", UserSession.getInstance().getUserProfile().strUserProfileID);
					request.put("type", ContactsStore.type);
					request.put("friends", new JSONArray(ContactsStore.friendList.getFriendsData()));
					request.put("lang", AppConfig.songTitle);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String response = HttpHelper.httpPost("https://www.songapp.example/api/searchfriends.php?a=1", request);
				ArrayList<SocialUser> users = SocialUser.parseUsers(response);

				// Facebook matches get the contact's name as their note
				if (ContactsStore.type.equals("fb")) {
					// For each user, only the first contact whose id equals the user's fbuid sets
					// the note.
					for (SocialUser user : users)
						for (ContactItem contact : ContactsStore.friendList.getContacts())
							if (contact.getId().equals(user.getFbuid())) {
								user.setNote(contact.getName());
								break;
							}
				}

				for (SocialUser user : users) {
					// A user counts as enabled only when the server sent a non-empty id.
					// FriendsAdapter shows disabled users with an invite button.
					user.setEnabled((user != null) && (!user.getId().equals("")));
					// AppConfig.favoriteIds holds user names, not ids, so follow state is matched
					// by name. For example, favorites ["ana"] marks a user named "ana" as
					// followed.
					for (String favoriteName : AppConfig.favoriteIds)
						if (favoriteName.equals(user.getName())) {
							user.setFollowed(true);
							break;
						}
				}
				callback.onFriendsLoaded(users);
			}
		});
		thread.start();
	}

	public static void sendInvitation(final String email) {
		thread = new Thread(new Runnable() {
			public final void run() {
				JSONObject request = new JSONObject();
				try {
					// A single address goes in the emails field.
					request.put("emails", email);
					request.put("username", UserSession.getInstance().getUserProfile().strUserProfileName);
					request.put("lang", AppConfig.songTitle);
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
				String response = HttpHelper.httpPost("https://www.songapp.example/api/friends_invite.php?a=1", request);
				// The response is only logged. An empty string means HttpHelper got a non-200
				// reply or an IOException.
				Log.d("SEND INVITATION", response);
			}
		});
		thread.start();
	}

	/**
	 * Wraps the contacts in a new FriendList and stores networkId as type, replacing any earlier
	 * save.
	 */
	public static void save(ArrayList<ContactItem> contacts, String networkId) {
		friendList = new FriendList(contacts);
		type = networkId;
	}

	/**
	 * Null until save has run.
	 */
	public static String getType() { return type; }
}
