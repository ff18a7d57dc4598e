// Stand-in for the Microsoft Graph SDK for Android, which can't be had here (names kept as the code calls them, obfuscated): a contact with its display name and e-mail addresses.
package com.microsoft.graph.extensions;

import java.util.List;

public class Contact extends com.microsoft.graph.d.a_2 {
    public String displayName;
    public List<EmailAddress> emailAddresses;

    public static class EmailAddress {
        public String address;
    }
}
