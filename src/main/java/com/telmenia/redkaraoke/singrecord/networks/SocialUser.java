package com.telmenia.redkaraoke.singrecord.networks;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user found by the friends search: the server's fields, plus the note, enabled and followed
 * flags the app sets. Missing fields read as "".
 */
public final class SocialUser {
	private final JSONObject data;
	private String note;
	/**
	 * New users start enabled and not followed; the note starts null.
	 */
	private boolean enabled = true;
	private boolean followed;

	private SocialUser(JSONObject data) {
		this.data = data;
	}

	/**
	 * Reads a JSON array of user objects; text that is not one gives the users read so far.
	 */
	public static ArrayList<SocialUser> parseUsers(String json) {
		ArrayList<SocialUser> users = new ArrayList<SocialUser>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++)
				users.add(new SocialUser(array.getJSONObject(i)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return users;
	}

	/**
	 * optString gives "" for a missing key and the text form of numbers and other values.
	 */
	private String get(String key) { return data.optString(key); }

	public String getId() { return get("id"); }
	public String getName() { return get("name"); }
	public String getEmail() { return get("email"); }
	public String getAvatar() { return get("avatar"); }
	public String getAge() { return get("age"); }
	public String getCity() { return get("city"); }
	public String getCountry() { return get("country"); }
	public String getGenre() { return get("genre"); }
	public String getGroup() { return get("group"); }
	public String getFbuid() { return get("fbuid"); }
	/**
	 * Counts are returned as text, not numbers.
	 */
	public String getNumFollowing() { return get("numfollowing"); }
	public String getNumRecordings() { return get("numrecordings"); }

	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
	public boolean getEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public boolean getFollowed() { return followed; }
	public void setFollowed(boolean followed) { this.followed = followed; }
}
