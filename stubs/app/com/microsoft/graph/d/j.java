// Stand-in for the Microsoft Graph SDK for Android, which can't be had here (names kept as the code calls them, obfuscated): a page of contacts, c() the contacts on it, b() the request builder for the next page or null.
package com.microsoft.graph.d;

import java.util.List;

public interface j {
    List<a_2> c();

    l b();
}
