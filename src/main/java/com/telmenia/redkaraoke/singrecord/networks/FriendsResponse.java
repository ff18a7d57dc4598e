package com.telmenia.redkaraoke.singrecord.networks;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The friend groups of searchfriends_rk.php: a JSON array of {"name", "type", "users"}. The type is
 * the token that asks for more of that group.
 */
public final class FriendsResponse {
	private final HashMap<String, ArrayList<SocialUser>> usersMap = new HashMap<String, ArrayList<SocialUser>>();
	private final ArrayList<String> groupNames = new ArrayList<String>();
	private final ArrayList<String> tokens = new ArrayList<String>();

	public FriendsResponse(String json) {
		try {
			JSONArray groups = new JSONArray(json);
			for (int i = 0; i < groups.length(); i++) {
				JSONObject group = groups.getJSONObject(i);
				groupNames.add(group.optString("name"));
				tokens.add(group.optString("type"));
				// Users are keyed by group name, so a later group with the same name replaces an
				// earlier one's users. A missing "users" field parses as an empty list.
				usersMap.put(group.optString("name"), SocialUser.parseUsers(group.optString("users", "[]")));
			}
		} catch (JSONException e) {
			// On bad JSON, the groups read before the error stay in the lists.
			e.printStackTrace();
		}
	}

	public HashMap<String, ArrayList<SocialUser>> getUsersMap() { return usersMap; }
	public ArrayList<String> getGroupNames() { return groupNames; }
	public ArrayList<String> getTokens() { return tokens; }
}
