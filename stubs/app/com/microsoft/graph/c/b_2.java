// Stand-in for the Microsoft Graph SDK for Android, which can't be had here (names kept as the code calls them, obfuscated): the client error.
package com.microsoft.graph.c;

public class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }
}
