/*
 * Callback through which list rows report a user tapped for selection.
 */
package com.telmenia.redkaraoke.singrecord.edit;

public interface FriendSelectListener {

    void onFriendSelected(FriendItem friend);
}
