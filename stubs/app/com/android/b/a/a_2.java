// Stand-in for an unknown obfuscated outside library (com.android.b.a.a_2), which can't be had here: one instance per
// application that keeps the activities handed to a() (on create) until b() (on destroy).
package com.android.b.a;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    private static a_2 instance;
    public final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized a_2 a(Context context) {
        if (instance == null) instance = new a_2();
        return instance;
    }

    public synchronized void a(Activity activity) {
        activities.add(activity);
    }

    public synchronized void b(Activity activity) {
        activities.remove(activity);
    }
}
