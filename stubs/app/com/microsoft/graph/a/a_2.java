// Stand-in for the Microsoft Graph SDK for Android, which can't be had here (names kept as the code calls them, obfuscated): the sign-in (authentication) adapter.
package com.microsoft.graph.a;

import android.app.Activity;

import com.microsoft.graph.b.b_2;

public interface a_2 {
    /** Signs in; the callback gets the result or the error. */
    void a(Activity activity, b_2<Object> callback);
}
