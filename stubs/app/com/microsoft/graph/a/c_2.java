// Stand-in for the Microsoft Graph SDK for Android, which can't be had here (names kept as the code calls them, obfuscated): the sign-in adapter built from the app's client id a() and scopes b(). Microsoft sign-in is not available
// here, so a login always fails with an error and no one is signed in, unless a test hands it a user's contacts (testContacts, used only by tests).
package com.microsoft.graph.a;

import android.app.Activity;
import android.app.Application;

import com.microsoft.graph.b.b_2;

public abstract class c_2 implements a_2 {
    /** The contacts of the signed-in user a test hands in (used only by tests); null: no one signs in. */
    public static java.util.List<com.microsoft.graph.d.a_2> testContacts;

    public c_2(Application application) {
    }

    public abstract String a();

    public abstract String[] b();

    @Override
    public void a(Activity activity, b_2<Object> callback) {
        if (testContacts != null) callback.a(this);
        else callback.a(new com.microsoft.graph.c.b_2("Microsoft sign-in is not available"));
    }
}
