// Stand-in for the Facebook SDK 3.x: app event names.
package com.facebook;

public class AppEventsConstants {
    public static final String EVENT_NAME_COMPLETED_REGISTRATION = "fb_mobile_complete_registration";
}
