/*
 * Contract for handlers registered with AnalyticsDispatcher, each registered against one concrete
 * event class.
 */
package com.telmenia.redkaraoke.singrecord.analytics;

public interface EventHandler {

    void handle(Event event);
}
