/*
 * Keeps one process-wide set of profile counters for the profile tabs. refresh copies the totals
 * from the session's user profile, and increment and decrement adjust them locally. Each change
 * tells the registered ListProfileFragment to redraw its tab titles. getCount reads a counter by
 * type name, and a name that is not listed gives 0.
 */
package com.telmenia.redkaraoke.singrecord.profile;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.LocalRecordingManager;
import com.telmenia.redkaraoke.singrecord.util.UserSession;

public final class ProfileCounts {
	/**
	 * Created lazily on the first getInstance call; every later call returns the same object.
	 */
	private static ProfileCounts instance = null;
	/**
	 * Set by refresh and read by getCount for local recordings, so refresh must have run before
	 * that count is requested.
	 */
	private    Context context;
	
	 private ProfileCounts()  {};
	
    public static ProfileCounts  getInstance() {
      if(instance == null) {
         instance = new ProfileCounts();
      }
      return instance;
    }
    
    private int recordings;
    private int localRecordings;
    private int comments;
    private int openDuets;
    private int followers;
    private int followings;
    private ListProfileFragment listener;

    /**
     * When the session has no profile the counters keep their earlier values; any exception is
     * sent to Crashlytics instead of reaching the caller.
     */
    public  void refresh(Context ctx) {
    	context = ctx;
		try {
			if (UserSession.getInstance().getUserProfile() != null) {
				comments = UserSession.getInstance().getUserProfile().iNumComments;
				recordings = UserSession.getInstance().getUserProfile().iUserNumRecordings;
				localRecordings = new LocalRecordingManager(ctx).getRecordingCount();
				// Open duets and open groups share one counter, so 3 duets and 2 groups give 5.
				openDuets = UserSession.getInstance().getUserProfile().iUserNumOpenDuets + UserSession.getInstance().getUserProfile().iUserNumOpenGroups;
				followers = UserSession.getInstance().getUserProfile().iUserNumFollowers;
				followings = UserSession.getInstance().getUserProfile().iUserNumFollowing;
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
    }

    public static int getCount(String type){

    	int count = 0;
    	switch (type) {
			case "Recodings":
				count = getInstance().recordings;
				break;
			case "LocalRecordings":
				// Counted afresh from LocalRecordingManager on each call, so the localRecordings
				// field and its increments never affect this value.
				count = new LocalRecordingManager(getInstance().context).getRecordingCount();
				break;
			case "Scoring":
				break;
			case "Comments":
				count = getInstance().comments;
				break;
			case "OpenDuets":
				count = getInstance().openDuets;
				break;
			case "Followers":
				count = getInstance().followers;
				break;
			case "Followings":
				getInstance();
				// Uses the size of AppConfig.favoriteIds, or 0 when it is null, not the followings
				// field.
				count = AppConfig.favoriteIds != null? AppConfig.favoriteIds.size(): 0;
				break;
		}

    	return count;
	}

    /**
     * Unknown types and "Scoring" change nothing but still notify the listener.
     */
    public void increment(String type){

		switch (type) {
			case "Recodings":
				getInstance().recordings = getInstance().recordings+1;
				break;
			case "LocalRecordings":
				getInstance().localRecordings = getInstance().localRecordings+1;
				break;
			case "Scoring":
				break;
			case "Comments":
				getInstance().comments = getInstance().comments+1;
				break;
			case "OpenDuets":
				getInstance().openDuets = getInstance().openDuets+1;
				break;
			case "Followers":
				getInstance().followers = getInstance().followers+1;
				break;
			case "Followings":
				getInstance().followings = getInstance().followings+1;
				break;
		}
		notifyCounterChanged();

	}

	/**
	 * Mirrors increment with no lower bound, so decrementing a counter at 0 gives -1.
	 */
	public void decrement(String type){

		switch (type) {
			case "Recodings":
				getInstance().recordings = getInstance().recordings-1;
				break;
			case "LocalRecordings":
				getInstance().localRecordings = getInstance().localRecordings-1;
				break;
			case "Scoring":
				break;
			case "Comments":
				getInstance().comments = getInstance().comments-1;
				break;
			case "OpenDuets":
				getInstance().openDuets = getInstance().openDuets-1;
				break;
			case "Followers":
				getInstance().followers = getInstance().followers-1;
				break;
			case "Followings":
				getInstance().followings = getInstance().followings-1;
				break;
		}
		notifyCounterChanged();

	}

	private void notifyCounterChanged() {
		if (listener != null) {
			listener.refreshTabTitles();
		}
	}

	public void setListener(ListProfileFragment listener){
		this.listener = listener;
	}

	public void clearListener(){
		this.listener = null;
	}
}
