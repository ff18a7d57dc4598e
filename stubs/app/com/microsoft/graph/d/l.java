// Stand-in for the Microsoft Graph SDK for Android, which can't be had here (names kept as the code calls them, obfuscated): the contacts request (builder and request in one, as the calls chain them). No one is ever signed in here,
// so running it fails with an error.
package com.microsoft.graph.d;

import com.microsoft.graph.b.b_2;

public class l {
    public l a() {
        return this;
    }

    public void a(b_2<j> callback) {
        callback.a(new com.microsoft.graph.c.b_2("Not signed in"));
    }
}
