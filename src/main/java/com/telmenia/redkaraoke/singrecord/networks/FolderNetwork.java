/*
 * Dialog fragment that reads the device's contacts on a background thread and keeps each contact
 * that has an e-mail address as a ContactItem of display name and first e-mail. The list is saved
 * in ContactsStore under the "ct" id. showDialog reuses one static instance and records the last
 * callback. Once the read ends, the callback runs and the dialog is dismissed, both from the
 * worker thread.
 */
package com.telmenia.redkaraoke.singrecord.networks;

import android.app.Dialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.telmenia.redkaraoke.R;

import java.util.ArrayList;

public class FolderNetwork extends DialogFragment {

    private static FolderNetwork instance;

    LoginCallback callback;

    /**
     * The same single-instance rule as FacebookNetwork applies: the last callback is kept.
     */
    public static void showDialog(AppCompatActivity context, LoginCallback callback) {

        if (instance == null) {
            instance = new FolderNetwork();
        }
        instance.callback = callback;
        if (!instance.isAdded()) {
            instance.show(context.getSupportFragmentManager(), "FolderNetwork");
        }
    }

    public static String getNetworkId() {
        return "ct";
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.dialog_signin, container, false);
        // The worker reaches the callback and dismiss through this static instance rather than
        // through this fragment.
        final FolderNetwork dialog = instance;
        final ContentResolver resolver = getActivity().getContentResolver();

        // reads the device contacts that have an e-mail address
        new Thread(new Runnable() {

            @Override
            public void run() {

                // The content resolver is taken while the view is created, so the read still
                // runs when the fragment is detached before this point.
                Cursor phones = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                String name;
                String email;

                ArrayList<ContactItem> contacts = new ArrayList<>();

                // With no contacts the loop is skipped and an empty list is still saved, replacing
                // any earlier "ct" contacts.
                if (phones.getCount() > 0) {

                    while (phones.moveToNext()) {
                        String id = phones.getString(phones.getColumnIndex(ContactsContract.Contacts._ID));
                        name = phones.getString(phones.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                        // The name is only logged here; a contact without a name can still be
                        // added if it has an e-mail.
                        if (name != null && name.length() > 0) {

                            Log.i("Names", name);
                        }

                        // A failure for one contact is dropped and the loop moves on to the next
                        // one.
                        try {
                            // The e-mail rows are filtered by the contact's id; only the first row
                            // is read, so a contact with several addresses gets one entry.
                            Cursor cursorEmail = resolver.query(
                                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id,
                                    null,
                                    null);

                            if (cursorEmail.moveToNext()) {
                                email = cursorEmail.getString(cursorEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                if (email != null && email.length() > 0) {
                                    contacts.add(new ContactItem(name, email));
                                }
                            }

                            cursorEmail.close();
                        } catch (Exception e) {
                        }
                    }

                }

                ContactsStore.save(contacts, FolderNetwork.getNetworkId());

                // This runs on the worker thread, so a callback that touches views must post back
                // to the UI thread.
                if (dialog.callback != null)
                    dialog.callback.onComplete();
                // Errors from dismissing off the UI thread or after the fragment is gone are
                // swallowed.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        }).start();

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
