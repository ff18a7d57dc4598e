// Stand-in for Google sign-in (Play services): no Google account can sign in here; a result carries an account only when the result intent itself hands one in (e.g. built by a test).
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
    public static final Object GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String code = data == null ? null : data.getStringExtra("serverAuthCode");
            String email = data == null ? null : data.getStringExtra("email");
            return new GoogleSignInResult(code == null && email == null ? null : new GoogleSignInAccount(code, email));
        }
    }
}
