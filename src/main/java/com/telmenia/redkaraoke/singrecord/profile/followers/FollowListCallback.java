/*
 * Receives the follower list once a load finishes.
 */
package com.telmenia.redkaraoke.singrecord.profile.followers;

import java.util.List;

public interface FollowListCallback {
	void onLoaded(List<Follower> result);
}
