// Stand-in for the Microsoft Graph SDK for Android, which can't be had here (names kept as the code calls them, obfuscated): the contacts request (builder and request in one, as the calls chain them). Unless a test has handed the
// sign-in stand-in a user's contacts, no one is signed in and running it fails with an error; else it gives them as one page.
package com.microsoft.graph.d;

import com.microsoft.graph.b.b_2;

public class l {
    public l a() {
        return this;
    }

    public void a(b_2<j> callback) {
        final java.util.List<a_2> contacts = com.microsoft.graph.a.c_2.testContacts;
        if (contacts == null) callback.a(new com.microsoft.graph.c.b_2("Not signed in"));
        else callback.a(new j() {
            public java.util.List<a_2> c() { return contacts; }
            public l b() { return null; }
        });
    }
}
