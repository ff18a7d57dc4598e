package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import java.util.ArrayList;

/**
 * Keeps the registered listeners and tells the idle ones to stop their effect.
 */
public final class ListenerHub {

    private static ListenerHub instance;

    private ArrayList<RecordingListener> listeners = new ArrayList<RecordingListener>();

    private ListenerHub() {
    }

    /**
     * Creates the single shared hub on the first call.
     */
    public static ListenerHub getInstance() {
        if (instance == null) {
            instance = new ListenerHub();
        }
        return instance;
    }

    /**
     * Register a listener; a listener is added only once.
     *
     * @param listener Object which implements the RecordingListener interface
     */
    public final void addListener(RecordingListener listener) {
        // Locked so that registration cannot interleave with a notifyListeners() pass.
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Calls stop() on every listener that is not loading.
     */
    public final void notifyListeners() {
        synchronized(listeners) {
            for (RecordingListener listener : listeners) {
                // Busy listeners are skipped and stay registered; nothing is ever removed from the
                // list.
                if (!listener.isReady()) {
                    listener.stop();
                }
            }
        }
    }
}
