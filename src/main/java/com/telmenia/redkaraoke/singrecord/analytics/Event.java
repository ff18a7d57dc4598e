/*
 * Marker type for anything AnalyticsDispatcher can route; it declares no methods.
 */
package com.telmenia.redkaraoke.singrecord.analytics;

public interface Event {
}
