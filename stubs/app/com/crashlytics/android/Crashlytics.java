// Stand-in for the Crashlytics SDK, which can't be had here: keeps logged exceptions and the user id in memory.
package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics {
    public static final List<Throwable> loggedExceptions = new ArrayList<Throwable>();
    public static String userIdentifier;

    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    public static synchronized void logException(Throwable throwable) {
        loggedExceptions.add(throwable);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }
}
