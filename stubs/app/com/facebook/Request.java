// Stand-in for the Facebook SDK 3.x: Graph requests; Facebook is not reachable here, so each completes with an error (a /me request gives the user a test handed to Session.setUser, a friends request that user's friends from Session.setFriends).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.List;

public class Request {
    private final GraphUserCallback meCallback;
    private final GraphUserListCallback friendsCallback;
    private Bundle parameters = new Bundle();

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private Request(GraphUserCallback me, GraphUserListCallback friends) {
        this.meCallback = me;
        this.friendsCallback = friends;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(callback, null);
    }

    public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
        return new Request(null, callback);
    }

    /**
     * Parameters are kept but never read or sent, unlike the SDK, which adds them to the Graph
     * request.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Response response = new Response(new FacebookException("Facebook is not available"));
                if (meCallback != null) meCallback.onCompleted(Session.testUser, Session.testUser != null ? new Response(null) : response);
                if (friendsCallback != null) friendsCallback.onCompleted(Session.testUser != null ? Session.testFriends : null, Session.testUser != null ? new Response(null) : response);
            }
        });
    }
}
