/*
 * Dialog fragment that reads the user's contacts from Microsoft Graph and stores them in
 * ContactsStore under the "hm" id. showDialog reuses one static instance and keeps the last
 * callback. onCreateView builds a graph client and passes it the activity with a result handler;
 * the success branch chains a request that ends in contactsCallback. onResume dismisses the dialog
 * as soon as it resumes, while that work continues.
 */
package com.telmenia.redkaraoke.singrecord.networks;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.telmenia.redkaraoke.R;

import java.util.ArrayList;

public class HotmailNetwork extends DialogFragment {

    private static HotmailNetwork instance;

    private LoginCallback callback;
    com.microsoft.graph.a.a_2 graphClient;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {


        final View v = inflater.inflate(R.layout.dialog_signin, container, false);
        final HotmailNetwork dialog = instance;

        // The two overrides return the fixed values this anonymous subclass supplies: an
        // identifier string and a one-element array naming the Contacts.Read scope.
        dialog.graphClient = new com.microsoft.graph.a.c_2(dialog.getActivity().getApplication()) {

            @Override
            public String a() {
                return "YOUR_MICROSOFT_CLIENT_ID";
            }

            @Override
            public String[] b() {
                return new String[]{"https://graph.microsoft.com/Contacts.Read"};
            }
        };

        dialog.graphClient.a(dialog.getActivity(), new com.microsoft.graph.b.b_2() {

            @Override
            public void a(Object o) {
                Log.d("HotmailNetwork", "Sucess!!!!!");
                com.microsoft.graph.c.f client = com.microsoft.graph.c.c_2.a(dialog.graphClient);
                new com.microsoft.graph.d.i.a_2()
                        .a(client)
                        .a()
                        .d()
                        .a()
                        .a()
                        .a(dialog.contactsCallback);
            }

            // An error here is ignored: nothing is logged or saved, and the callback is not
            // called.
            @Override
            public void a(com.microsoft.graph.c.b_2 error) {
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        dismiss();
    }

    final ArrayList<com.microsoft.graph.d.a_2> contacts = new ArrayList<com.microsoft.graph.d.a_2>();

    // collects the contacts page by page and saves them after the last page
    com.microsoft.graph.b.b_2<com.microsoft.graph.d.j> contactsCallback = new com.microsoft.graph.b.b_2<com.microsoft.graph.d.j>() {
        @Override
        public void a(com.microsoft.graph.d.j page) {
            // Each page's items are appended to the shared list, so all pages end up in one save.
            contacts.addAll(page.c());

            // A null next-page value marks the last page; only then are contacts saved and the
            // callback called.
            if (page.b() == null) {
                ContactsStore.save(ContactItem.fromList(contacts), HotmailNetwork.getNetworkId());
                if (callback != null)
                    callback.onComplete();
            } else {
                ((com.microsoft.graph.d.l) page.b()).a().a(contactsCallback);
            }
        }

        @Override
        public void a(com.microsoft.graph.c.b_2 error) {
            // A failed page is only logged, so neither a save nor the callback follows.
            Log.i("HotmailNetwork", "Ohhhhhh");
        }
    };


    public static void showDialog(AppCompatActivity context, LoginCallback callback) {
        try {
            // As with the other networks, the last callback is kept. Any failure while
            // showing is swallowed.
            if (instance == null) {
                instance = new HotmailNetwork();
            }
            instance.callback = callback;
            if (!instance.isAdded()) {
                instance.show(context.getSupportFragmentManager(), "HotmailNetwork");
            }
        } catch (Exception e) {
        }
    }

    public static String getNetworkId() {
        return "hm";
    }
}
