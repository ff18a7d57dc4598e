// Stand-in for GCM (Play services), which can't be had here: the instance id scope.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
