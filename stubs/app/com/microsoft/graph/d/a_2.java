// Stand-in for the Microsoft Graph SDK for Android, which can't be had here (names kept as the code calls them, obfuscated): the base of a contact.
package com.microsoft.graph.d;

public class a_2 {
}
