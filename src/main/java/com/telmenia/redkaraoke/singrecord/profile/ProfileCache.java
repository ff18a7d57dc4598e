/*
 * Keeps the profile's loaded lists of comments, followers, following, duets, recordings and group
 * duets in one process-wide instance. Each list starts null until its setter runs, and clear
 * resets them all at once.
 */
package com.telmenia.redkaraoke.singrecord.profile;

import android.util.Log;

import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.profile.comments.Comment;
import com.telmenia.redkaraoke.singrecord.profile.followers.Follower;

import java.util.ArrayList;
import java.util.List;

public final class ProfileCache {
  /**
   * Created lazily by the first getInstance call and then reused for the life of the process.
   */
  private static ProfileCache instance;

  private ArrayList<Comment> comments;
  private ArrayList<Follower> followers;
  private ArrayList<Follower> following;
  private ArrayList<SongItem> duets;
  private ArrayList<SongItem> recordings;
  private ArrayList<SongItem> groupDuets;

  private ProfileCache() {
  }

  public static ProfileCache getInstance() {
    if (instance == null) {
      instance = new ProfileCache();
    }
    return instance;
  }

  public ArrayList<Comment> getComments() {
    return comments;
  }

  public void setComments(ArrayList<Comment> comments) {
    this.comments = comments;
  }

  /**
   * Declared as List but stored as an ArrayList; the stored reference itself is returned, so
   * callers share it with the cache.
   */
  public List<Follower> getFollowers() {
    return followers;
  }

  public void setFollowers(ArrayList<Follower> followers) {
    this.followers = followers;
  }

  public ArrayList<Follower> getFollowing() {
    return following;
  }

  public void setFollowing(ArrayList<Follower> following) {
    this.following = following;
  }

  public ArrayList<SongItem> getDuets() {
    return duets;
  }

  public void setDuets(ArrayList<SongItem> duets) {
    this.duets = duets;
  }

  public List<SongItem> getRecordings() {
    return recordings;
  }

  public void setRecordings(ArrayList<SongItem> recordings) {
    this.recordings = recordings;
  }

  public ArrayList<SongItem> getGroupDuets() {
    return groupDuets;
  }

  public void setGroupDuets(ArrayList<SongItem> groupDuets) {
    this.groupDuets = groupDuets;
  }

  /**
   * After this call every getter returns null until its setter is called again, so callers must
   * read null as not loaded.
   */
  public void clear() {
    comments = null;
    followers = null;
    following = null;
    duets = null;
    recordings = null;
    groupDuets = null;
    Log.d("ProfileCache", "Cache Profile clear");
  }
}
