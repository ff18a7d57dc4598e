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
	private static FriendList friendList;
	private static String type;
	private static Thread thread;

	public static void loadFriends(final FriendsResponseListener paramFriendsResponseListener) {
		thread = new Thread(new Runnable() {
			public final void run() {
				// Requires a logged-in profile. No paging parameters are sent.
				String str =
				    HttpHelper.httpGet("https://www.songapp.example/api/searchfriends_rk.php?a=1&userid=" + UserSession.getInstance().getUserProfile().strUserProfileID +
				    "&language=" + AppConfig.songTitle);
				FriendsResponse localFriendsResponse = new FriendsResponse(str);
				paramFriendsResponseListener.onFriendsResult(localFriendsResponse);
			}
		});
		thread.start();
	}

	public static void loadFriendsPage(final FriendsListCallback paramFriendsListCallback, final String paramString1, final String paramString2) {
		thread = new Thread(new Runnable() {
			public final void run() {
				// Asks for 20 results per call. The type and next values are concatenated without
				// URL encoding.
				String str =
				    HttpHelper.httpGet(("https://www.songapp.example/api/searchfriends_rk.php?a=1&userid=" + UserSession.getInstance().getUserProfile().strUserProfileID +
				        "&language=" + AppConfig.songTitle + "&results=20" + "&next=" + paramString2 + "&type=" + paramString1));
				ArrayList<SocialUser> localArrayList = SocialUser.parseUsers(str);
				paramFriendsListCallback.onFriendsLoaded(localArrayList);
			}
		});
		thread.start();
	}

	public static void findFriends(final FriendsListCallback paramFriendsListCallback) {
		thread = new Thread(new Runnable() {
			public final void run() {
				JSONObject localJSONObject = new JSONObject();
				// If a put fails, the exception is only logged and the partial object is still
				// posted.
				try {
					localJSONObject.put("userid", UserSession.getInstance().getUserProfile().strUserProfileID);
					localJSONObject.put("type", ContactsStore.type);
					localJSONObject.put("friends", new JSONArray(ContactsStore.friendList.getFriendsData()));
					localJSONObject.put("lang", AppConfig.songTitle);
				} catch (JSONException localJSONException) {
					localJSONException.printStackTrace();
				}
				String str = HttpHelper.httpPost("https://www.songapp.example/api/searchfriends.php?a=1", localJSONObject);
				ArrayList<SocialUser> localArrayList = SocialUser.parseUsers(str);

				// Facebook matches get the contact's name as their note
				if (ContactsStore.type.equals("fb")) {
					// The first contact whose id matches the user's fbuid supplies the note.
					for (SocialUser localSocialUser : localArrayList)
						for (ContactItem localContactItem : ContactsStore.friendList.getContacts())
							if (localContactItem.getId().equals(localSocialUser.getFbuid())) {
								localSocialUser.setNote(localContactItem.getName());
								break;
							}
				}

				for (SocialUser localSocialUser : localArrayList) {
					// Users with an empty id are disabled and become invite rows in
					// FriendsAdapter. Followed is set by matching the name against favoriteIds,
					// the same list FriendsAdapter updates.
					localSocialUser.setEnabled((localSocialUser != null) && (!localSocialUser.getId().equals("")));
					for (String temp : AppConfig.favoriteIds)
						if (temp.equals(localSocialUser.getName())) {
							localSocialUser.setFollowed(true);
							break;
						}
				}
				paramFriendsListCallback.onFriendsLoaded(localArrayList);
			}
		});
		thread.start();
	}

	public static void sendInvitation(final String paramString) {
		thread = new Thread(new Runnable() {
			public final void run() {
				JSONObject localJSONObject = new JSONObject();
				try {
					// Sends one address under "emails". The response is only logged.
					localJSONObject.put("emails", paramString);
					localJSONObject.put("username", UserSession.getInstance().getUserProfile().strUserProfileName);
					localJSONObject.put("lang", AppConfig.songTitle);
				}
				catch (JSONException localJSONException) {
					localJSONException.printStackTrace();
				}
				String str = HttpHelper.httpPost("https://www.songapp.example/api/friends_invite.php?a=1", localJSONObject);
				Log.d("SEND INVITATION", str);
			}
		});
		thread.start();
	}

	public static void save(ArrayList<ContactItem> paramArrayList, String paramString) {
		friendList = new FriendList(paramArrayList);
		type = paramString;
	}

	public static String getType() { return type; }
}
