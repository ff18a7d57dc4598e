/*
 * ContactsStore calls this from its worker threads with the parsed users.
 */
package com.telmenia.redkaraoke.singrecord.networks;

import java.util.ArrayList;

public interface FriendsListCallback {
	void onFriendsLoaded(ArrayList<SocialUser> paramArrayList);
}
