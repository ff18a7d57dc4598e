/*
 * Holds a search query and a display label for the kind of search, mapped from a short code in the
 * constructor.
 */
package com.telmenia.redkaraoke.singrecord.analytics;

public class SearchEvent2 implements Event {

    private String query;
    private String searchType;

    public SearchEvent2(String query, String searchType) {
        this.query = query;
        // Known codes map to labels, for example "openduet" to "Open Duet"; an unknown code is
        // kept as it is, and a null code throws NullPointerException from the switch.
        switch (searchType) {
            case "singalong":
                this.searchType = "Sing Along";
                break;
            case "openduet":
                this.searchType = "Open Duet";
                break;
            case "user":
                this.searchType = "Users";
                break;
            case "song":
                this.searchType = "Karaoke";
                break;
            case "rec":
                this.searchType = "Recording";
                break;
            default:
                this.searchType = searchType;
                break;
        }
    }

    public final String getQuery() {
        return query;
    }

    public final String getSearchType() {
        return searchType;
    }
}
