/*
 * Sends a SearchEvent2 to Crashlytics Answers as a search event, with its query and its already
 * mapped search type label as a custom attribute.
 */
package com.telmenia.redkaraoke.singrecord.analytics;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;

public final class SearchEventHandler implements EventHandler {

    @Override
    public final void handle(Event ev) {
        SearchEvent2 event = (SearchEvent2) ev;
        Answers.getInstance().logSearch(new SearchEvent()
                .putQuery(event.getQuery())
                .putCustomAttribute("Search Type", event.getSearchType())
        );
    }
}
