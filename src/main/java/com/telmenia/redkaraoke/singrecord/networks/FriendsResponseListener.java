/*
 * Receives the FriendsResponse built by ContactsStore.loadFriends, on its worker thread.
 */
package com.telmenia.redkaraoke.singrecord.networks;

public interface FriendsResponseListener {
	void onFriendsResult(FriendsResponse paramFriendsResponse);
}
