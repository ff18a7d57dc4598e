/*
 * Plain holder for an account's access token and profile fields.
 */
package com.telmenia.redkaraoke.singrecord.networks.instagram;

public final class NetworkAccount {
    public String username;
    public String accessToken;
    public String fullName;
    public String profilePicture;
    public String userId;
}
