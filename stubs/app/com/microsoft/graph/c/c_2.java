// Stand-in for the Microsoft Graph SDK for Android, which can't be had here (names kept as the code calls them, obfuscated): the default client configuration over a sign-in adapter.
package com.microsoft.graph.c;

import com.microsoft.graph.a.a_2;

public class c_2 implements f {
    public final a_2 authentication;

    private c_2(a_2 authentication) {
        this.authentication = authentication;
    }

    public static f a(a_2 authentication) {
        return new c_2(authentication);
    }
}
