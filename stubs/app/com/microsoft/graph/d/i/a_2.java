// Stand-in for the Microsoft Graph SDK for Android, which can't be had here (names kept as the code calls them, obfuscated): the client builder; a(config) takes the configuration, a() builds the client (this object), d() gives the
// signed-in user's contacts request.
package com.microsoft.graph.d.i;

import com.microsoft.graph.c.f;
import com.microsoft.graph.d.l;

public class a_2 {
    public a_2 a(f config) {
        return this;
    }

    public a_2 a() {
        return this;
    }

    public l d() {
        return new l();
    }
}
