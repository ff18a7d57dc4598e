// Stand-in for the Microsoft Graph SDK for Android, which can't be had here (names kept as the code calls them, obfuscated): the client configuration.
package com.microsoft.graph.c;

public interface f {
}
