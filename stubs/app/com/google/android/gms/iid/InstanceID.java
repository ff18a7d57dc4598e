// Stand-in for the Play services instance id, which can't be had here: tokens come from Google's servers, which are not reachable, so getToken fails as the real one does, unless a test hands it a token (setToken, used only by tests).
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class InstanceID {
    private static final InstanceID instance = new InstanceID();
    private static String testToken;

    public static void setToken(String token) {
        testToken = token;
    }

    public static InstanceID getInstance(Context context) {
        return instance;
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (testToken == null) throw new IOException("SERVICE_NOT_AVAILABLE");
        return testToken;
    }
}
