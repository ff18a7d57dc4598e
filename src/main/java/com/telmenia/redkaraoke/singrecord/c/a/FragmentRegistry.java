/*
 * Keeps one static list of Refreshable listeners. For a content type, it calls refresh on each
 * registered listener when feedTypes contains that type. feedTypes is the single static list on
 * the interface, so types passed to any register call apply to all listeners.
 */
package com.telmenia.redkaraoke.singrecord.c.a;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class FragmentRegistry {
    private static ArrayList<Refreshable> listeners = new ArrayList<Refreshable>();

    public enum ContentType {
        COMMENTS, PUBLIC_RECORDINGS, PRIVATE_RECORDINGS, DUETS, FOLLOWERS, FOLLOWINGS
    }

    /**
     * refresh must not call register or unregister, because changing the list during this loop
     * makes the iterator throw ConcurrentModificationException.
     */
    public static void refreshFor(ContentType contentType) {
        Iterator<Refreshable> it = listeners.iterator();
        while (it.hasNext()) {
            Refreshable listener = it.next();
            if (listener.feedTypes != null && listener.feedTypes.contains(contentType)) {
                listener.refresh();
            }
        }
    }

    /**
     * Each listener is added once, compared with equals, but repeated types are appended again.
     */
    public static void register(Refreshable refreshable, ContentType... types) {
        refreshable.feedTypes.addAll(Arrays.asList(types));
        if (!listeners.contains(refreshable)) {
            listeners.add(refreshable);
        }
    }

    public static void unregister(Refreshable refreshable) {
        listeners.remove(refreshable);
    }
}
