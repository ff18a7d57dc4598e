// Stand-in for the Facebook SDK 3.x: the states of a Session.
package com.facebook;

public enum SessionState { OPENED, CLOSED_LOGIN_FAILED, CLOSED }
