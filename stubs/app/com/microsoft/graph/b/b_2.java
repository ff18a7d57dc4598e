// Stand-in for the Microsoft Graph SDK for Android, which can't be had here (names kept as the code calls them, obfuscated): a callback, a(result) on success, a(error) on failure.
package com.microsoft.graph.b;

public interface b_2<T> {
    void a(T result);

    void a(com.microsoft.graph.c.b_2 error);
}
