/*
 * Holds a notification's action type and read status as strings, set once in the constructor and
 * only read afterwards.
 */
package com.telmenia.redkaraoke.singrecord.notifications;

/**
 * Class to store notifications states
 */
public final class NotificationState {

  private String readStatus;
  private String actionType;

  public NotificationState(String actionType, String status) {
    this.actionType = actionType;
    this.readStatus = status;
  }

  public String getActionType() {
    return this.actionType;
  }

  public String getReadStatus() {
    return this.readStatus;
  }

}
