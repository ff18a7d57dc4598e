// Stand-in for the Facebook SDK 3.x: Facebook login is not available here, so every session opened fails to log in, unless a test hands it a user (setUser, used only by tests).
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.model.GraphUser;

import java.util.List;

public class Session {
    private static Session activeSession;
    private SessionState state = SessionState.CLOSED_LOGIN_FAILED;
    static GraphUser testUser;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static void setUser(GraphUser user) {
        testUser = user;
    }

    static List<GraphUser> testFriends = new java.util.ArrayList<GraphUser>();

    /** The Facebook friends of the user a test hands in (used only by tests). */
    public static void setFriends(List<GraphUser> friends) {
        testFriends = friends;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        return openActiveSession(activity, allowLoginUI, null, callback);
    }

    /**
     * Ignores allowLoginUI and permissions and calls back at once, whereas the SDK shows login UI
     * only when it is allowed.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
        activeSession = new Session();
        if (testUser != null) activeSession.state = SessionState.OPENED;
        if (callback != null) callback.call(activeSession, activeSession.state, testUser != null ? null : new FacebookException("Facebook login is not available"));
        return activeSession;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public void close() {
        state = SessionState.CLOSED;
    }

    public void closeAndClearTokenInformation() {
        close();
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
