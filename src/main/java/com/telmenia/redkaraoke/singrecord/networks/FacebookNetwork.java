/*
 * Dialog fragment that shows the sign-in layout while it fetches the user's Facebook friends and
 * stores them in ContactsStore under the "fb" id. showDialog reuses one static instance.
 * onCreateView either requests friends from an open active session or first opens one with email,
 * birthday, location and friends permissions. friendsCallback saves the result, tells the
 * registered LoginCallback, and dismisses the dialog if its activity is still alive, while
 * onActivityResult passes the login result back to the session.
 */
package com.telmenia.redkaraoke.singrecord.networks;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.telmenia.redkaraoke.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FacebookNetwork extends DialogFragment {


    private static FacebookNetwork instance;
    private LoginCallback callback;

    public static void showDialog(AppCompatActivity context, LoginCallback callback) {

        // A single shared instance is kept; it reports to the screen that opened it last.
        if (instance == null) {
            instance = new FacebookNetwork();

        }
        instance.callback = callback;
        if (!instance.isAdded()) {
            instance.show(context.getSupportFragmentManager(), "Facebook_Network");
        }
    }

    public static FacebookNetwork getInstance() {
        return instance;
    }

    /**
     * Closes the active session and clears its stored token; any exception on the way is
     * swallowed, so callers get no signal of failure.
     */
    public static void logout() {
        try {
            if (Session.getActiveSession().isOpened()) {
                Session.getActiveSession().close();
                Session.getActiveSession().closeAndClearTokenInformation();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_signin, container, false);

        // Read from the static field; it is the same object as this when the dialog came from
        // showDialog.
        final FacebookNetwork dialog = instance;

        if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
            Request.newMyFriendsRequest(Session.getActiveSession(), dialog.friendsCallback).executeAsync();
        } else {
            Session.openActiveSession(dialog.getActivity(), true, Arrays.asList("email", "user_birthday", "user_location", "user_friends"), new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    // The status callback can be called for several session states; friends are
                    // requested only once the session reports open.
                    if (session.isOpened()) {
                        Request.newMyFriendsRequest(session, dialog.friendsCallback).executeAsync();
                    }
                }
            });
        }

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
        } catch (Exception e) {
        }
    }

    public static String getNetworkId() {
        return "fb";
    }

    Request.GraphUserListCallback friendsCallback = new Request.GraphUserListCallback() {
        @Override
        public void onCompleted(List<GraphUser> friends, Response response) {

            if (response.getError() != null) {
                Log.d("FACEBOOK_BOX", "Error making request: " + response.getError());
            } else {
                // An empty friend list still overwrites the stored "fb" contacts with an empty
                // list. An error response saves nothing, does not call the callback and leaves the
                // dialog open.
                if (friends.size() != 0)
                    ContactsStore.save(ContactItem.fromList(friends), FacebookNetwork.getNetworkId());
                else
                    ContactsStore.save(new ArrayList<ContactItem>(), FacebookNetwork.getNetworkId());

                if (callback != null)
                    callback.onComplete();
                try {
                    // Dismissing is skipped when the activity is gone or finishing, and any
                    // exception from dismiss is ignored.
                    if (FacebookNetwork.this.getActivity() != null && !FacebookNetwork.this.getActivity().isFinishing())
                        FacebookNetwork.this.dismiss();
                } catch (Exception e) {
                }
                Log.d("FACEBOOK_BOX", "fb friends: " + response.toString());
            }
        }
    };


}
