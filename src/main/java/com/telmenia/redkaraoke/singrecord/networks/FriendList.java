package com.telmenia.redkaraoke.singrecord.networks;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The contacts of one network, and the same as the name/id pairs sent to the friends search.
 */
public final class FriendList {
	private final ArrayList<ContactItem> contacts;

	public FriendList(ArrayList<ContactItem> contacts) {
		this.contacts = contacts;
	}

	/**
	 * Returns the list itself, not a copy.
	 */
	public ArrayList<ContactItem> getContacts() { return contacts; }

	/**
	 * One map per contact with keys "name" and "id", in contact order; no contacts gives an empty
	 * list.
	 */
	public ArrayList<HashMap<String, String>> getFriendsData() {
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		for (ContactItem contact : contacts) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("name", contact.getName());
			item.put("id", contact.getId());
			data.add(item);
		}
		return data;
	}
}
