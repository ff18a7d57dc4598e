/*
 * Stores an account's token and profile in a SharedPreferences file and reads them back. A
 * non-empty stored access token is what counts as logged in, both for isLoggedIn and for load,
 * which returns null otherwise.
 */
package com.telmenia.redkaraoke.singrecord.networks.instagram;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public final class NetworkConnection {
    private Context context;
    private SharedPreferences preferences;

    public NetworkConnection(Context context) {
        this.context = context;
        // Mode 0 is MODE_PRIVATE, so the file is private to this app.
        preferences = context.getSharedPreferences("Instagram_Preferences",0);
    }
    public void save(NetworkAccount account)
    {
        Editor editor = preferences.edit();
        editor.putString("access_token", account.accessToken);
        editor.putString("userid", account.userId);
        editor.putString("username", account.username);
        editor.putString("fullname", account.fullName);
        editor.putString("profilpic", account.profilePicture);
        // commit writes synchronously, so a load right after save sees the new values.
        editor.commit();
    }

    public void clear()
    {
        Editor editor = preferences.edit();
        // Keys are set to empty strings, not removed; that is enough for isLoggedIn and load to
        // report no account.
        editor.putString("access_token", "");
        editor.putString("userid", "");
        editor.putString("username", "");
        editor.putString("fullname", "");
        editor.putString("profilpic", "");
        editor.commit();
        // Clear cookies
        CookieSyncManager.createInstance(context);
        // Removes every cookie in the app's WebView cookie store, not only the login site's, so
        // the next sign-in page starts without a stored session.
        CookieManager.getInstance().removeAllCookie();
    }

    public NetworkAccount load() {
        NetworkAccount account = null;
        if (!preferences.getString("access_token", "").equals("")) {
            account = new NetworkAccount();
            account.userId = preferences.getString("userid",        "");
            account.username = preferences.getString("username",    "");
            account.fullName = preferences.getString("fullname",    "");
            account.profilePicture = preferences.getString("profilpic", "");
            account.accessToken =  preferences.getString("access_token","");
        }
        return account;
    }

    public boolean isLoggedIn() {
        return !preferences.getString("access_token", "").equals("");
    }
}
