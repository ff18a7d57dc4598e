/*
 * Sends log output to android.util.Log under one shared tag, formatting each message as
 * "topic:message".
 */
package com.telmenia.redkaraoke.singrecord.util;

import android.util.Log;

/**
 * Utility class for logging errors or information
 */
public final class AppLog {
    /**
     * All four methods check this; when it is false they write nothing. Any exception thrown by
     * Log is swallowed, so logging never fails the caller.
     */
    private static boolean enabled = true;
    private static String tag = "SingApp";

    public static void info(String topic, String message) {
        if (enabled) {
            try {
                Log.i(tag, topic + ":" + message);
            } catch (Exception e) {
            }
        }
    }

    public static void error(String topic, String err, Exception e) {
        if (enabled) {
            try {
                Log.e(tag, topic + ":" + err, e);
            } catch (Exception ex) {
            }
        }
    }

    public static void logError(String topic, String err) {
        if (enabled) {
            try {
                Log.e(tag, topic + ":" + err);
            } catch (Exception e) {
            }
        }
    }

    public static void debug(String t, String msg) {
        if (enabled) {
            try {
                Log.d(tag, t + ":" + msg);
            } catch (Exception e) {
            }
        }
    }
}
