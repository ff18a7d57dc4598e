/*
 * Routes each analytics event to the handler registered for its exact runtime class, and exposes
 * one shared KaraokeInfo2 instance through getInfo.
 */
package com.telmenia.redkaraoke.singrecord.analytics;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;

public final class AnalyticsDispatcher {

    /**
     * Filled only in the static initializer and only read afterwards; lookup uses getClass(), so a
     * subclass of a registered event type finds no handler.
     */
    private final static HashMap<Class, EventHandler> handlers = new HashMap<>();

    static {
        handlers.put(LoginEvent2.class, new LoginEventHandler());
        handlers.put(SignUpEvent2.class, new SignUpEventHandler());
        handlers.put(PurchaseEvent2.class, new PurchaseEventHandler());
        handlers.put(RecordingEvent.class, new RecordingPlayedHandler());
        handlers.put(KaraokeInfo2.class, new KaraokePlayedHandler());
        handlers.put(SearchEvent2.class, new SearchEventHandler());
    }

    private static KaraokeInfo2 defaultInfo = new KaraokeInfo2();

    /**
     * Events with no handler are dropped silently; handler exceptions are sent to Crashlytics, and
     * a failure while logging them is swallowed, so a handler failure never reaches the caller.
     */
    public static void dispatch(Event event) {
        if (handlers.get(event.getClass()) != null) {
            try {
                handlers.get(event.getClass()).handle(event);
            } catch (Exception ex) {
                try {
                    Crashlytics.logException(ex);
                } catch (Exception ignore) {}
            }
        }
    }

    public static KaraokeInfo2 getInfo() {
        // The same instance on every call, so all callers share its state.
        return defaultInfo;
    }
}
