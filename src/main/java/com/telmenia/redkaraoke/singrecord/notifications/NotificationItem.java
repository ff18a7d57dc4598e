/*
 * Holds the fields of one notification as strings, exactly as given to the constructor.
 */
package com.telmenia.redkaraoke.singrecord.notifications;

// One notification as notifications.php describes it; recId is its godata (what it points at)
public final class NotificationItem {
  /**
   * Values are kept unparsed; readStatus is the only one that changes after construction.
   */
  private String type, readStatus, username, photoUrl, actionText, recId, date, unreadCount;

  public NotificationItem(String id, String type, String readStatus, String username, String photoUrl, String image,
                          String title, String actionText, String recId, String date, String unreadCount) {
    this.type = type;
    this.readStatus = readStatus;
    this.username = username;
    this.photoUrl = photoUrl;
    this.actionText = actionText;
    this.recId = recId;
    this.date = date;
    this.unreadCount = unreadCount;
  }

  public String getType() {
    return type;
  }

  public String getReadStatus() {
    return readStatus;
  }

  /**
   * Changes only this object's copy of the status.
   */
  public void setReadStatus(String readStatus) {
    this.readStatus = readStatus;
  }

  public String getUsername() {
    return username;
  }

  public String getPhotoUrl() {
    return photoUrl;
  }

  public String getActionText() {
    return actionText;
  }

  public String getRecId() {
    return recId;
  }

  public String getDate() {
    return date;
  }

  /**
   * A string, so callers parse it before counting.
   */
  public String getUnreadCount() {
    return unreadCount;
  }
}
